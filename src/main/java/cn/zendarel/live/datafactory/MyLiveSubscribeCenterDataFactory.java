/*
 * Builds a list screen of the current user's subscribed live programs, read from the local push
 * database sorted by start time. The list is held in mListData and is replaced by a fresh database
 * read on construction, on resume, on pull-to-refresh and after each unsubscribe. Each reload
 * other than the constructor's is followed by a refresh of the hosting ListBrowserActivity, and
 * readItems turns the current list into rows. An empty or null list shows an empty-state item
 * instead, whose button opens the live detail page. Every row shares the one rounded-corner
 * drawable loader created in onActivityCreate.
 */
package cn.zendarel.live.datafactory;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import cn.zendarel.live.datamodule.IUnSubscribeClickListener;
import cn.zendarel.live.datamodule.LiveController;
import cn.zendarel.live.itemdata.LiveSubscribeDataItem;
import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.app.MiguApplication;
import cn.zendarel.miguhui.home.itemdata.SpaceItem;
import cn.zendarel.miguhui.loader.ViewDrawableLoader;
import cn.zendarel.miguhui.proto.TokenInfo;
import cn.zendarel.miguhui.push.LiveProgramData;
import cn.zendarel.miguhui.push.SubscribeData;
import cn.zendarel.miguhui.push.db.PushDBTool;
import cn.zendarel.miguhui.util.MyListViewPullRefreshHandler;
import cn.zendarel.miguhui.util.RoundRectDrawableListener;
import cn.zendarel.music.itemdata.MusicFloatBottomItem;
import cn.zendarel.music.itemdata.NullSongMenuItemData;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import elmero.eventbus.ManagedEventBus;
import elmero.imageloader.IViewDrawableLoader;
import elmero.uiframe.activity.ListBrowserActivity;
import elmero.uiframe.datafactory.AbstractListItemCreator;
import elmero.uiframe.datafactory.AbstractMemListDataFactory;
import elmero.uiframe.item.AbstractListItemData;
import elmero.uiframe.proto.ErrorInfo;
import elmero.uiframe.proto.PageInfo;
import elmero.uiframe.util.LaunchUtil;
import elmero.uiframe.util.ToastUtil;
import elmero.util.UIUtil;

public class MyLiveSubscribeCenterDataFactory extends  AbstractMemListDataFactory
{
	/**
	 * Empty-state info built once in initData; checkErrorIfOccured returns this same object on
	 * every call.
	 */
	protected ErrorInfo mErrorInfo;
	private ManagedEventBus mManagedBus;
	IViewDrawableLoader drawableLoader = null;
	
	/**
	 * Replaced wholesale by each database read and never edited in place; readItems is its only
	 * reader.
	 */
	private ArrayList<LiveProgramData> mListData = new ArrayList<LiveProgramData>();
	boolean isNoData = false;

	/**
	 * The first read happens here, so readItems can build rows before any resume or refresh has
	 * run.
	 */
	public MyLiveSubscribeCenterDataFactory(Activity _act, Collection _extra)
	{
		super(_act, _extra);
		initData(_act);
	}
	
	private void initData(Activity _act)
	{
		NullSongMenuItemData  item = new NullSongMenuItemData (mCallerActivity);
		item.setNullText("暂无预约节目~");
		item.setButtonText("去逛逛直播节目");
		item.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				LaunchUtil launchUtil = new LaunchUtil(mCallerActivity);
				// Empty title and no extras; the target is a custom-scheme URI handled by
				// LaunchUtil.
				launchUtil.launchBrowser("", "miguhui://livedetail?requestid=livedetail_v1", null, false);
				
			}
		});
		mErrorInfo = new ErrorInfo(item);
		
		// This read and every later reload query by the user that LiveController reports.
		mListData = (ArrayList<LiveProgramData>) PushDBTool.getLiveSubscribeListSortByStartTime(mCallerActivity, LiveController.getInstance().getUser(mCallerActivity));
		
	}
	
	@Override
	public void onActivityCreate(Bundle _savedInstanceState) {
		super.onActivityCreate(_savedInstanceState);
		setListView();
		// Thumbnail size is scaled by screen density and then divided by sampleSize. For example,
		// at density 2.0 the 105x70 dp box becomes 105x70 px, and its corners use the normal
		// round-rect dimension.
		int sampleSize = 2;
		int dp = 105;
		float density = UIUtil.getDisplayMetric(mCallerActivity).density;
		int playerWidth = (int) (dp * density / sampleSize);
		int playerHeight = (int) (70 * density / sampleSize);
		drawableLoader=new ViewDrawableLoader(mCallerActivity, 
				new RoundRectDrawableListener(playerWidth, playerHeight, (int) mCallerActivity.getResources().getDimension(R.dimen.round_rect_corner_normal)));
		// The cast assumes the caller activity is a ListBrowserActivity, as setListView does.
		setPullRefreshHandler(new MyListViewPullRefreshHandler((ListBrowserActivity)mCallerActivity));
	}
	
	/**
	 * Removes the selection highlight, dividers and scrollbar, and lets rows draw into the list
	 * padding.
	 */
	private void setListView() {
		ListView listView = ((ListBrowserActivity) mCallerActivity)
				.getListView();
		listView.setSelector(android.R.color.transparent);
		listView.setBackgroundColor(
				mCallerActivity.getResources().getColor(R.color.white));
		listView.setDivider(new ColorDrawable(Color.TRANSPARENT));
		listView.setDividerHeight(0);
		listView.setVerticalScrollBarEnabled(false);
		listView.setClipToPadding(false);
	}
	
	/**
	 * Builds a fresh empty-state item with the same text and target as the one in initData and
	 * shows it on the host activity. readItems calls this whenever there is nothing to list.
	 */
	public void showErrorMsg() {
		final NullSongMenuItemData item = new NullSongMenuItemData(mCallerActivity);
		item.setNullText("暂无预约节目~");
		item.setButtonText("去逛逛直播节目");
		item.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				LaunchUtil launchUtil = new LaunchUtil(mCallerActivity);
				launchUtil.launchBrowser("", "miguhui://livedetail?requestid=livedetail_v1", null, false);
				
			}
		});
		((ListBrowserActivity) mCallerActivity).showErrorMsg(item);
	}
	
	/**
	 * Returns the msisdn from the stored token, or null when no token is stored.
	 */
	public String getUserId() {
		String userphone = null;
		TokenInfo tokenInfo = MiguApplication.getTokenInfo(mCallerActivity);
		if (tokenInfo != null)
			userphone = tokenInfo.msisdn;
		return userphone;
	}
	
	@Override
	public void onActivityResume() {
		
		// The reload comes before doRefresh so the rebuilt rows use the database contents as they
		// are on return to this screen.
		mListData = (ArrayList<LiveProgramData>) PushDBTool.getLiveSubscribeListSortByStartTime(mCallerActivity, LiveController.getInstance().getUser(mCallerActivity));
		
		if ( mCallerActivity instanceof ListBrowserActivity ){
			((ListBrowserActivity) mCallerActivity).doRefresh();
		}
		super.onActivityResume();
	}
	
	@Override
	public void onActivityPause() {
		super.onActivityPause();
	}

	@Override
	public void onActivityDestroy() {
	}

	@Override
	public PageInfo getPageInfo() {
		// No paging info: the whole list comes from one database read.
		return null;
	}

	@Override
	public ErrorInfo checkErrorIfOccured() {
		return mErrorInfo;
	}

	@Override
	public void onRefresh()
	{
		// The database is read again before the base refresh runs, so any readItems that follows
		// sees the latest list.
		mListData = (ArrayList<LiveProgramData>) PushDBTool.getLiveSubscribeListSortByStartTime(mCallerActivity, LiveController.getInstance().getUser(mCallerActivity));
		
		super.onRefresh();
	}

	

	@Override
	public void onRefreshComplete(boolean success) {
		super.onRefreshComplete(success);
	}

	/**
	 * Builds a top spacer of 10, one row per non-null program and a trailing music float-bar item.
	 * For example, three entries with one null give five items. With no data, it shows the empty
	 * state and returns an empty list.
	 */
	@Override
	public List<AbstractListItemData> readItems() {
		ArrayList<AbstractListItemData> items = new ArrayList<AbstractListItemData>();
		if (mListData != null && mListData.size() > 0) 
		{
			items.add(new SpaceItem(mCallerActivity, null, 10f, false));
			
			for (LiveProgramData liveprogramData : mListData) {
				if(liveprogramData!=null){
					LiveSubscribeDataItem item = new LiveSubscribeDataItem(
							mCallerActivity, liveprogramData, drawableLoader);
					// Unsubscribing shows a toast, deletes the program from the database, reloads
					// the list and refreshes, so the removed row is gone after the next readItems.
					item.setOnUnSubscribeListener(new IUnSubscribeClickListener() {
						
						@Override
						public void OnUnSubscribeClick(SubscribeData data) {
							// The cast holds because each row passes its own LiveProgramData back
							// to this listener.
							LiveProgramData _data = (LiveProgramData) data;
							ToastUtil.showCommonToast(mCallerActivity, "取消预约成功", Toast.LENGTH_SHORT);
							PushDBTool.delLiveSubscribe(mCallerActivity, _data, LiveController.getInstance().getUser(mCallerActivity));
							mListData = (ArrayList<LiveProgramData>) PushDBTool.getLiveSubscribeListSortByStartTime(mCallerActivity, LiveController.getInstance().getUser(mCallerActivity));
							
							if (mCallerActivity instanceof ListBrowserActivity){
								((ListBrowserActivity) mCallerActivity).doRefresh();
							}
						}
					});
					items.add(item);
				}
			}
			
			MusicFloatBottomItem msicFloatBottom = new MusicFloatBottomItem();
			items.add(msicFloatBottom.getMusicFloatBottomItem(mCallerActivity));
		} else {
			showErrorMsg();
		}
		return items;
		
	}
	
	/**
	 * Creator that supplies no items of its own; the rows come from readItems.
	 */
	public static class MyListItemCreator extends AbstractListItemCreator
	{
		public MyListItemCreator(Activity _activity)
		{
			super(_activity);
		}
		
		@Override
		public Collection createListItems() 
		{
			return new ArrayList();
		}
	}
}
