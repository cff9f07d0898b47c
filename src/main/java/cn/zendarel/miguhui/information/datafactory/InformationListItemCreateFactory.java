/*
 * Turns one page of the news-list JSON into list rows for a ListBrowserActivity. readItems adds a
 * 10-unit spacer on the first page, one InfoNewsAndPicItem for each news, picture or out-source
 * entry, and a music bottom item on the last page. The page info from the response is kept so that
 * getPageInfo can serve later paging.
 */
package cn.zendarel.miguhui.information.datafactory;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.widget.ListView;

import cn.zendarel.miguhui.home.itemdata.SpaceItem;
import cn.zendarel.miguhui.information.datamodule.InfoInfo;
import cn.zendarel.miguhui.information.datamodule.InfoItem;
import cn.zendarel.miguhui.information.itemdata.InfoNewsAndPicItem;
import cn.zendarel.miguhui.loader.ViewDrawableLoader;
import cn.zendarel.miguhui.util.MyListViewPullRefreshHandler;
import cn.zendarel.music.itemdata.MusicFloatBottomItem;

import com.android.json.stream.JsonObjectReader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import elmero.uiframe.activity.ListBrowserActivity;
import elmero.uiframe.datafactory.AbstractJsonListDataFactory;
import elmero.uiframe.item.AbstractListItemData;
import elmero.uiframe.item.ListDownToBottomHintItem;
import elmero.uiframe.proto.PageInfo;
import elmero.uiframe.proto.UniformErrorException;

public class InformationListItemCreateFactory extends
		AbstractJsonListDataFactory {
	
	/**
	 * Type codes matched against InfoItem.infotype in readItems; video (3) has no row case, so
	 * those entries are dropped.
	 */
	public static final int INFO_TYPE_NEWS = 1;
	public static final int INFO_TYPE_PICS = 2;
	public static final int INFO_TYPE_VIDEO = 3;
	public static final int INFO_TYPE_OUT_SOURCE = 4;
	
	private PageInfo mPageInfo;
	private String mBaseUrl;
	private ViewDrawableLoader mImageLoader;
	private boolean mHasRank = true;
	
	public InformationListItemCreateFactory(Activity activity) {
		this(activity, null);
	}
	
	public InformationListItemCreateFactory(Activity activity, Collection cloterItems) {
		super(activity, cloterItems);
		mImageLoader = new ViewDrawableLoader(mCallerActivity);
	}
	
	@Override
	public void onActivityCreate(Bundle savedInstanceState) {
		super.onActivityCreate(savedInstanceState);
		ListView listView = ((ListBrowserActivity)mCallerActivity).getListView();
		listView.setBackgroundColor(0xFFF5F5F5);//八字码设置listview的背景颜色
		// The list gets a transparent selector, draws under its padding, and uses the app's
		// pull-to-refresh handler; the casts require the host to be a ListBrowserActivity.
		listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		listView.setClipToPadding(false);
		setPullRefreshHandler(new MyListViewPullRefreshHandler((ListBrowserActivity) mCallerActivity));
		
	}
	
	@Override
	public void onActivityDestroy() {
		super.onActivityDestroy();
		
	}
	
	@Override
	public void onActivityPause() {
		super.onActivityPause();
		
	}
	
	@Override
	public List<AbstractListItemData> readItems(JsonObjectReader jsonReader)
	throws UniformErrorException, IOException, Exception {
		InfoInfo entrys = new InfoInfo();
		List<AbstractListItemData> items = new ArrayList<AbstractListItemData>();

		try{
			jsonReader.readObject(entrys);
			
			InfoItem[] ipps = entrys.infoitems;
			mPageInfo = entrys.pageInfo;
			// A missing or empty item array gives an empty list, with no spacer and no bottom
			// item.
			if(ipps == null || ipps.length == 0){
				return items;
			}
			// A null page info counts as the first page, so the spacer is added.
			if (mPageInfo == null || (mPageInfo != null && mPageInfo.curPage == 1)) {
				items.add(new SpaceItem(mCallerActivity,null,10,false));
			}
			for(int i = 0;i < ipps.length; i++) {
				// validData rejects only null entries.
				if(!validData(ipps[i]))
					continue;
				switch (ipps[i].infotype) {
				case INFO_TYPE_NEWS:
				case INFO_TYPE_PICS:
				case INFO_TYPE_OUT_SOURCE:
					InfoNewsAndPicItem entryItem = new InfoNewsAndPicItem(mCallerActivity, ipps[i], mImageLoader, mBaseUrl);
					// Split lines are hidden only on the last page, and only for the row built
					// from the final array element. With curPage 3 of totalPage 3 and ten entries,
					// entry 9 has no split line; on earlier pages every row keeps one, since more
					// rows follow.
					if (mPageInfo == null || mPageInfo.curPage == mPageInfo.totalPage) {
						if (i == ipps.length - 1) { 
							entryItem.setSplitVisable(false);
						} else {
							entryItem.setSplitVisable(true);
						}
					} else {
						entryItem.setSplitVisable(true);
					}

					items.add(entryItem);
					break;
				default:
					break;
				}
			}
			// A null page info counts as the last page, so the music bottom item is appended.
			if (mPageInfo == null || (mPageInfo != null && mPageInfo.totalPage == mPageInfo.curPage)) {
				items.add(new MusicFloatBottomItem().getMusicFloatBottomItem(mCallerActivity));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
			
		return items;
	}
	
	private void formatInfoItem(InfoItem item) {
		no_filter:
		if (item.infoid == null ) {
			break no_filter;
		}
	}
	
	/**
	 * Page info from the most recent readItems call; it is null before the first call, or when the
	 * response has none.
	 */
	@Override
	public PageInfo getPageInfo() {
		return mPageInfo;
	}
	
	public boolean validData(InfoItem ipp){
		boolean ret = true;
		if(ipp == null){
			ret = false;
		}else{
			formatInfoItem(ipp);
		}
		return ret;
	}
	
	@Override
	public ListDownToBottomHintItem createBottomHint() {
		// Returns null instead of a bottom hint row.
		return null;
		
	}
	
	@Override
	public boolean canReplaceCache() {
		// Returns true in every case when the framework asks whether cached data may be replaced.
		return true;
	}
	

}
