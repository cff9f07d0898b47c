/*
 * Shows one video's introduction as a single list row and passes the VideoData to the list screen
 * through the launch Intent. getLaunchIntent gives ListBrowserActivity this factory and
 * MyItemCreator as class names. MyItemCreator reads the "vdetail" extra back into a one-element
 * collection, and readItems wraps each VideoData in that collection in a VideoIntroListItemData.
 */
package cn.zendarel.video.datafactory;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import cn.zendarel.video.itemdata.VideoIntroListItemData;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import elmero.uiframe.activity.ListBrowserActivity;
import elmero.uiframe.datafactory.AbstractListItemCreator;
import elmero.uiframe.datafactory.AbstractMemListDataFactory;
import elmero.uiframe.item.AbstractListItemData;
import elmero.uiframe.proto.PageInfo;
import elmero.video.db.VideoData;

public class VideoIntroJsonDataFactory extends AbstractMemListDataFactory {
	public VideoIntroJsonDataFactory(Activity activity, Collection reinstallItemDatas) {
		super(activity, reinstallItemDatas);

	}

	public static Intent getLaunchIntent(Context context, VideoData vdetail, boolean blocked){
		Intent intent = ListBrowserActivity.getLaunchMeIntentExt(context, null, null, VideoIntroJsonDataFactory.class.getName(), MyItemCreator.class.getName());
		// The cast throws ClassCastException if the runtime VideoData object is not Serializable.
		intent.putExtra("vdetail", (Serializable)vdetail);
		return intent;
	}

	@Override
	public List<AbstractListItemData> readItems() {
		// Stays null when there is no collection, so callers get null rather than an empty list;
		// entries that are not VideoData are skipped.
		List<AbstractListItemData> items =null;

		if(mCollection!=null){
			items = new ArrayList<AbstractListItemData>();
			Iterator it = mCollection.iterator();
			while(it.hasNext()){
				Object obj = it.next();
				if(obj instanceof VideoData) {
					items.add(new VideoIntroListItemData(mCallerActivity,(VideoData)obj));
				}
			}
		}
		return items;
	}

	@Override
	public PageInfo getPageInfo() {
		return null;
	}

	static class MyItemCreator extends AbstractListItemCreator {
		public MyItemCreator(Activity activity) {
			super(activity);
		}
		@SuppressWarnings("unchecked")
		@Override
		public Collection createListItems() {
			// Reads back the extra stored by getLaunchIntent; if it is missing, the list holds a
			// single null, which readItems skips because instanceof is false for null.
			VideoData vdetail = (VideoData)(mActivity.getIntent().getSerializableExtra("vdetail"));
			List datas = new ArrayList();
			datas.add(vdetail);
			return datas;
		}

	}
}
