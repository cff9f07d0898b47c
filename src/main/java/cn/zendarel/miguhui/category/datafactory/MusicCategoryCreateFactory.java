/*
 * Reads a JSON reply of music category groups and emits one MusicCategoryListItemData row per
 * group, in the order the reply lists them. It supplies no page info or image loader of its own.
 */
package cn.zendarel.miguhui.category.datafactory;

import android.app.Activity;

import cn.zendarel.miguhui.category.datamodule.MusicCategoryList;
import cn.zendarel.miguhui.category.datamodule.MusicCategoryListInfo;
import cn.zendarel.miguhui.category.itemdata.MusicCategoryListItemData;

import com.android.json.stream.JsonObjectReader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import elmero.uiframe.datafactory.AbstractJsonListDataFactory;
import elmero.uiframe.item.AbstractListItemData;
import elmero.uiframe.proto.UniformErrorException;

public class MusicCategoryCreateFactory extends AbstractJsonListDataFactory{

	public MusicCategoryCreateFactory(Activity callerActivity) {
		super(callerActivity);
	}

	@SuppressWarnings("rawtypes")
	public MusicCategoryCreateFactory(Activity callerActivity,
			Collection items) {
		super(callerActivity, items);
	}
	
	/**
	 * Holds the last parsed reply and is replaced only when a reader is given.
	 */
	MusicCategoryListInfo musicCategoryListInfo;

	@Override
	public List<AbstractListItemData> readItems(JsonObjectReader reader)
			throws UniformErrorException, IOException, Exception {
		List<AbstractListItemData> datas = new ArrayList<AbstractListItemData>();
		if(reader!=null){
			musicCategoryListInfo = new MusicCategoryListInfo();			
			reader.readObject(musicCategoryListInfo);
		}
		// A reply without category groups produces an empty list.
		if(musicCategoryListInfo.categorygroups!=null){
			for(MusicCategoryList data: musicCategoryListInfo.categorygroups){
				datas.add(new MusicCategoryListItemData(mCallerActivity,data));
			}
		}
		return datas;
	}

}
