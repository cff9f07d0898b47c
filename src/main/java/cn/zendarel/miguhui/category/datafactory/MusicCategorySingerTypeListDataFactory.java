/*
 * Reads a music category reply and emits one MusicCategoryItemData row for each category in the
 * first group only. Every row draws its image through one shared loader with a 100×100 round
 * drawable listener.
 */
package cn.zendarel.miguhui.category.datafactory;

import android.app.Activity;

import cn.zendarel.miguhui.category.datamodule.MusicCategoryListInfo;
import cn.zendarel.miguhui.category.itemdata.MusicCategoryItemData;
import cn.zendarel.miguhui.loader.ViewDrawableLoader;

import com.android.json.stream.JsonObjectReader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import elmero.imageloader.RoundDrawableListener;
import elmero.uiframe.datafactory.AbstractJsonListDataFactory;
import elmero.uiframe.item.AbstractListItemData;
import elmero.uiframe.proto.UniformErrorException;

public class MusicCategorySingerTypeListDataFactory extends AbstractJsonListDataFactory {

	/**
	 * Built once by initData from either constructor and shared by all rows.
	 */
	ViewDrawableLoader vdl = null;
	public MusicCategorySingerTypeListDataFactory(Activity callerActivity) {
		super(callerActivity);
		initData(callerActivity);
	}

	@SuppressWarnings("rawtypes")
	public MusicCategorySingerTypeListDataFactory(Activity callerActivity,
			Collection items) {
		super(callerActivity, items);
		initData(callerActivity);
	}
	
	
	public void initData(Activity callerActivity){
		vdl = new ViewDrawableLoader(callerActivity,
				new RoundDrawableListener(100,100));
	}

	@Override
	public List<AbstractListItemData> readItems(JsonObjectReader reader)
			throws UniformErrorException, IOException, Exception {
		MusicCategoryListInfo  mData = new MusicCategoryListInfo();
		reader.readObject(mData);
		List<AbstractListItemData> datas = new ArrayList<AbstractListItemData>();
		// Rows are built only when the groups array is non-empty, its first group is non-null and
		// that group has categories; otherwise the list is empty, and later groups are always
		// ignored.
		if(mData.categorygroups!=null&&mData.categorygroups.length>0&&mData.categorygroups[0]!=null&&mData.categorygroups[0].categories!=null&&mData.categorygroups[0].categories.length>0){
			for(int i=0;i<mData.categorygroups[0].categories.length;i++){
				// Passes 0 as the last argument, where the album factory passes 1 to the same row
				// class.
				datas.add(new MusicCategoryItemData(mCallerActivity,mData.categorygroups[0].categories[i],vdl,0));
			}
		}
		return datas;
	}

}
