/*
 * Turns a JSON album list reply into one MusicCategoryItemData row per item, in reply order, all
 * drawing images through one shared loader with a 76×76 list drawable listener. Each reply's page
 * info is kept and handed to the framework through getPageInfo.
 */
package cn.zendarel.miguhui.category.datafactory;

import android.app.Activity;

import cn.zendarel.miguhui.category.datamodule.MusicCategoryAlbumListInfo;
import cn.zendarel.miguhui.category.itemdata.MusicCategoryItemData;
import cn.zendarel.miguhui.loader.ViewDrawableLoader;

import com.android.json.stream.JsonObjectReader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import elmero.imageloader.ListViewDrawableListener;
import elmero.uiframe.datafactory.AbstractJsonListDataFactory;
import elmero.uiframe.item.AbstractListItemData;
import elmero.uiframe.proto.PageInfo;
import elmero.uiframe.proto.UniformErrorException;

public class MusicCategoryAlbumListDataFactory extends AbstractJsonListDataFactory {

	/**
	 * Created by initData from both constructors and shared by every row this factory builds.
	 */
	ViewDrawableLoader vdl = null;
	public MusicCategoryAlbumListDataFactory(Activity callerActivity) {
		super(callerActivity);
		initData(callerActivity);
	}

	@SuppressWarnings("rawtypes")
	public MusicCategoryAlbumListDataFactory(Activity callerActivity,
			Collection items) {
		super(callerActivity, items);
		initData(callerActivity);
	}
	
	
	public void initData(Activity callerActivity){
		vdl = new ViewDrawableLoader(callerActivity,
				new ListViewDrawableListener(76, 76));
	}
	
	private PageInfo mPageInfo;

	@Override
	public List<AbstractListItemData> readItems(JsonObjectReader reader)
			throws UniformErrorException, IOException, Exception {
		MusicCategoryAlbumListInfo  mData = new MusicCategoryAlbumListInfo();
		reader.readObject(mData);
		// Replaced on each read, so getPageInfo returns null until the first reply and whenever a
		// reply lacks paging info.
		mPageInfo = mData.pageInfo;
		List<AbstractListItemData> datas = new ArrayList<AbstractListItemData>();
		// A null or empty item array yields an empty list instead of an error.
		if(mData.items!=null&&mData.items.length>0){
			for(int i=0;i<mData.items.length;i++){
				// Passes 1 as the last argument, where the singer factory passes 0 to the same row
				// class.
				datas.add(new MusicCategoryItemData(mCallerActivity,mData.items[i],vdl,1));
			}
		}
		return datas;
	}

    @Override
    public PageInfo getPageInfo() {

	   return mPageInfo;
    }

}
