/*
 * Shows the user's saved subscriptions as a list, either live programs or sales, chosen by the
 * "subscribetype" intent extra. The constructor reads that extra and loads the matching records,
 * sorted by start time, from PushDBTool. readItems turns the loaded records into list items, or
 * shows an empty-state item when there are none. Each item's unsubscribe callback deletes the
 * record, reloads the list and asks the host activity to refresh. onActivityCreate must run before
 * readItems builds items, so they get an image loader, and it registers a sale-state listener that
 * onActivityDestroy removes.
 */
package cn.zendarel.miguhui.subscribe.datafactory;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import cn.zendarel.live.datamodule.IUnSubscribeClickListener;
import cn.zendarel.live.datamodule.LiveController;
import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.app.MiguApplication;
import cn.zendarel.miguhui.collect.itemdata.NullDataItem;
import cn.zendarel.miguhui.home.itemdata.SpaceItem;
import cn.zendarel.miguhui.loader.ViewDrawableLoader;
import cn.zendarel.miguhui.proto.TokenInfo;
import cn.zendarel.miguhui.push.LiveProgramData;
import cn.zendarel.miguhui.push.SaleData;
import cn.zendarel.miguhui.push.SubscribeData;
import cn.zendarel.miguhui.push.db.PushDBTool;
import cn.zendarel.miguhui.subscribe.datamodule.SalesPromotionController;
import cn.zendarel.miguhui.subscribe.itemdata.LiveSubscribeDataItem;
import cn.zendarel.miguhui.subscribe.itemdata.SaleSubscribeItemData;
import cn.zendarel.miguhui.util.IntentUtil;
import cn.zendarel.miguhui.util.MyListViewPullRefreshHandler;
import cn.zendarel.miguhui.util.RoundRectDrawableListener;
import cn.zendarel.miguhui.util.Utils;
import cn.zendarel.music.itemdata.MusicFloatBottomItem;
import cn.zendarel.music.itemdata.NullSongMenuItemData;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import elmero.imageloader.IViewDrawableLoader;
import elmero.uiframe.activity.ListBrowserActivity;
import elmero.uiframe.datafactory.AbstractListItemCreator;
import elmero.uiframe.datafactory.AbstractMemListDataFactory;
import elmero.uiframe.item.AbstractListItemData;
import elmero.uiframe.proto.ErrorInfo;
import elmero.uiframe.proto.PageInfo;
import elmero.uiframe.proto.UniComponentInfo;
import elmero.uiframe.util.LaunchUtil;
import elmero.uiframe.util.ToastUtil;
import elmero.util.UIUtil;

public class SubscribeDataFactory extends AbstractMemListDataFactory implements SalesPromotionController.ISaleStateChangeListener {
	/**
	 * Empty-state item built in initData for the chosen type; stays null when the extra names
	 * neither type.
	 */
	protected ErrorInfo mErrorInfo;
	/**
	 * Rounded-corner image loader handed to every item; null until onActivityCreate runs.
	 */
	IViewDrawableLoader vdl =null;
	/**
	 * The "live" default is always replaced in initData by the extra's value, which may be null.
	 */
	private String subscribetype = "live";
	/**
	 * Replaced with a freshly loaded list, never changed in place, on each reload.
	 */
	private ArrayList<LiveProgramData> mListData = new ArrayList<LiveProgramData>();
	private ArrayList<SaleData> mSales = new ArrayList<SaleData>();
	boolean isNoData = false;
	
	public SubscribeDataFactory(Activity callerActivity) {
		this(callerActivity, null);
	}

	public SubscribeDataFactory(Activity callerActivity, Collection itemCreators) {
		super(callerActivity, itemCreators);
		initData(callerActivity);
	}
	
	private void initData(Activity activity) {
		// A missing extra gives null, which matches neither type below, so no data is loaded and
		// readItems returns an empty list.
		subscribetype = activity.getIntent().getStringExtra("subscribetype");
		if("live".equalsIgnoreCase(subscribetype)) {
			NullSongMenuItemData nullSongMenuItemData = new NullSongMenuItemData(mCallerActivity);
			nullSongMenuItemData.setNullText("暂无预约节目~");
			nullSongMenuItemData.setButtonText("去逛逛直播节目");
			nullSongMenuItemData.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					LaunchUtil launchUtil = new LaunchUtil(mCallerActivity);
					Bundle bundle = new Bundle();
					IntentUtil.setUniComponentInfo(bundle, getUniComponentInfo());
					launchUtil.launchBrowser("", "miguhui://livedetail?requestid=livedetail_v1", bundle, false);
				}
			});
			mErrorInfo = new ErrorInfo(nullSongMenuItemData);
			
			// The cast assumes PushDBTool returns an ArrayList; records belong to the user
			// reported by LiveController.
			mListData = (ArrayList<LiveProgramData>) PushDBTool.getLiveSubscribeListSortByStartTime(mCallerActivity, LiveController.getInstance().getUser(mCallerActivity));
		} 
		
		if("sale".equalsIgnoreCase(subscribetype)) {
			NullDataItem itemData = new NullDataItem(mCallerActivity);
			itemData.setStrNullDataTv("暂无预约抢购~");
			mErrorInfo = new ErrorInfo(itemData);
			
			// Sale records are loaded for the user reported by SalesPromotionController, not
			// LiveController.
			mSales =  (ArrayList<SaleData>) PushDBTool.getSaleDataListSortByStartTime(mCallerActivity, SalesPromotionController.getInstance().getUser(mCallerActivity));
		}
	}
	
	@Override
	public void onActivityCreate(Bundle savedInstanceState) {
		super.onActivityCreate(savedInstanceState);
		setListView();
		
		// Sizes are given in density-independent units, halved: at density 2.0 this gives 105 by
		// 70 pixels, and at 3.0 it gives 157 by 105 after truncation.
		int itemWidth = (int) (UIUtil.getDisplayMetric(mCallerActivity).density * 105.0f / 2.0f);
		int itemHeight = (int) (UIUtil.getDisplayMetric(mCallerActivity).density * 70.0f / 2.0f);
		vdl = new ViewDrawableLoader(
				mCallerActivity, 
				new RoundRectDrawableListener(
						itemWidth, 
						itemHeight, 
				 		(int) mCallerActivity.getResources().getDimension(R.dimen.round_rect_corner_normal)));
		
		// Both this cast and the one in setListView require the host to be a ListBrowserActivity.
		MyListViewPullRefreshHandler handler = new MyListViewPullRefreshHandler(((ListBrowserActivity)mCallerActivity));
		setPullRefreshHandler(handler);
		
		// Lets onSaleStateChangeListener redraw the list; paired with the unregister in
		// onActivityDestroy.
		SalesPromotionController.getInstance().registerSaleStateChangeListener(this);
	}
	
	private void setListView() {
		ListView listView = ((ListBrowserActivity) mCallerActivity).getListView();
		listView.setSelector(android.R.color.transparent);
		listView.setBackgroundColor(mCallerActivity.getResources().getColor(R.color.white));
		listView.setDivider(new ColorDrawable(0));
		listView.setDividerHeight(0);
		listView.setVerticalScrollBarEnabled(false);
		listView.setClipToPadding(false);
	}
	
	/**
	 * Rebuilds the empty-state item each time and shows it straight through the activity, rather
	 * than returning it as checkErrorIfOccured does.
	 */
	public void showErrorMsg(){
		if("live".equalsIgnoreCase(subscribetype)) {
			NullSongMenuItemData nullSongMenuItemData = new NullSongMenuItemData(mCallerActivity);
			nullSongMenuItemData.setNullText("暂无预约节目~");
			nullSongMenuItemData.setButtonText("去逛逛直播节目");
			nullSongMenuItemData.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					LaunchUtil launchUtil = new LaunchUtil(mCallerActivity);
					Bundle bundle = new Bundle();
					IntentUtil.setUniComponentInfo(bundle, getUniComponentInfo());
					launchUtil.launchBrowser("", "miguhui://livedetail?requestid=livedetail_v1", bundle, false);
				}
			});
			((ListBrowserActivity) mCallerActivity).showErrorMsg(nullSongMenuItemData);
		} 
		
		if("sale".equalsIgnoreCase(subscribetype)) {
			NullDataItem itemData = new NullDataItem(mCallerActivity);
			itemData.setStrNullDataTv("暂无预约抢购~");
			((ListBrowserActivity) mCallerActivity).showErrorMsg(itemData);
		}
		
	}
	
	
	/**
	 * Creator that contributes no items; all rows come from readItems.
	 */
	public static class MyListItemCreator extends AbstractListItemCreator {
		public MyListItemCreator(Activity callerActivity) {
			super(callerActivity);
		}

		@Override
		public Collection createListItems() {
			return new ArrayList();
		}
	}

	@Override
	public PageInfo getPageInfo() {
		// Returns no paging info, so the whole list comes from local storage in one read.
		return null;
	}

	@Override
	public ErrorInfo checkErrorIfOccured() {
		// Hands back the item built in initData, so the result does not depend on whether any
		// records were loaded.
		return mErrorInfo;
	}
	
	/**
	 * Returns the msisdn from the stored token, or null when no token is stored.
	 */
	public String getUserId() {
		TokenInfo tokenInfo = MiguApplication.getTokenInfo(mCallerActivity);
		if(null != tokenInfo) {
			return tokenInfo.msisdn;
		} else {
			return null;
		}
	}

	@Override
	public void onRefresh() {
		// Reloads from storage before the superclass refresh, so the following readItems sees
		// current records.
		if("sale".equalsIgnoreCase(subscribetype)) {
			mSales =  (ArrayList<SaleData>) PushDBTool.getSaleDataListSortByStartTime(mCallerActivity, SalesPromotionController.getInstance().getUser(mCallerActivity));
		} 
		
		if("live".equalsIgnoreCase(subscribetype)) {
			mListData = (ArrayList<LiveProgramData>) PushDBTool.getLiveSubscribeListSortByStartTime(mCallerActivity, LiveController.getInstance().getUser(mCallerActivity));
		}
		super.onRefresh();
	}
	
	@Override
	public void onRefreshComplete(boolean success) {
		super.onRefreshComplete(success);
		// A failed refresh falls back to the empty-state item for the current type.
		if(!success) {
			showErrorMsg();
		}
	}

	@Override
	public void onActivityResume() {
		super.onActivityResume();
		
		
	}

	@Override
	public void onActivityPause() {
		super.onActivityPause();
	}

	@Override
	public void onActivityDestroy() {
		SalesPromotionController.getInstance().unregisterSaleStateChangeListener(this);
	}
	
	@Override
	public List<AbstractListItemData> readItems() {
		// Neither type matched leaves this list empty, though component info is still applied to
		// it below.
		List<AbstractListItemData> itemDatas = new ArrayList<AbstractListItemData>();

		if ("live".equalsIgnoreCase(subscribetype)) {
			if (mListData != null && mListData.size() > 0) {
				// A 10-unit spacer leads the list and a floating music bar item closes it; both
				// are added only when there is at least one record.
				itemDatas.add(new SpaceItem(mCallerActivity, null, 10.0f,
						false));
				for (LiveProgramData liveProgramData : mListData) {
					// Null entries are skipped, so the list may hold fewer rows than there are
					// records.
					if (null != liveProgramData) {
						LiveSubscribeDataItem dataItem = new LiveSubscribeDataItem(
								mCallerActivity, liveProgramData, vdl);
						dataItem.setOnUnSubscribeListener(new IUnSubscribeClickListener() {
											@Override
											public void OnUnSubscribeClick(
													SubscribeData subscribeData) {
												ToastUtil.showCommonToast(mCallerActivity, "取消预约成功", Toast.LENGTH_SHORT);
												
												// The callback's record is cast to LiveProgramData
												// without a check, then deleted for the current live
												// user.
												PushDBTool.delLiveSubscribe(mCallerActivity, (LiveProgramData) subscribeData,LiveController.getInstance().getUser(mCallerActivity));
												// Reloads the field so the refresh rebuilds rows
												// from the list without the deleted record.
												mListData = (ArrayList<LiveProgramData>) PushDBTool.getLiveSubscribeListSortByStartTime(mCallerActivity, LiveController.getInstance().getUser(mCallerActivity));
												if(mCallerActivity instanceof ListBrowserActivity) {
													((ListBrowserActivity)mCallerActivity).doRefresh();
												}
												
											}

										});
						itemDatas.add(dataItem);
					}
				}
				itemDatas.add(new MusicFloatBottomItem()
				.getMusicFloatBottomItem(mCallerActivity));
			} else {
				showErrorMsg();
			}
		}

		if ("sale".equalsIgnoreCase(subscribetype)) {
			if (mSales != null && mSales.size() > 0) {
				itemDatas.add(new SpaceItem(mCallerActivity, null, 10.0f,
						false));
				for (SaleData sale : mSales) {
					if (null != sale) {
						SaleSubscribeItemData dataItem = new SaleSubscribeItemData(
								mCallerActivity, sale, vdl);
						dataItem.setOnUnSubscribeListener(new IUnSubscribeClickListener() {
							
									@Override
									public void OnUnSubscribeClick(
											SubscribeData subscribeData) {
										ToastUtil.showCommonToast(mCallerActivity, "取消预约成功", Toast.LENGTH_SHORT);
										
										// Unlike the live branch, the record is type-checked; a
										// non-sale record shows the toast but is neither removed
										// nor reloaded.
										if (null != subscribeData
												&& subscribeData instanceof SaleData) {
											SalesPromotionController.getInstance().UnSunbscibeSaleDataNormal(mCallerActivity, (SaleData) subscribeData);
											mSales =  (ArrayList<SaleData>) PushDBTool.getSaleDataListSortByStartTime(mCallerActivity, SalesPromotionController.getInstance().getUser(mCallerActivity));
										}
										if(mCallerActivity instanceof ListBrowserActivity) {
											((ListBrowserActivity)mCallerActivity).doRefresh();
										}
									}
								});
						itemDatas.add(dataItem);
					}
				}
				itemDatas.add(new MusicFloatBottomItem()
						.getMusicFloatBottomItem(mCallerActivity));
			} else {
				showErrorMsg();
			}
		}
		
	
		// Tags every built item with this list's component info from getUniComponentInfo.
		Utils.setListUniComponentInfo(itemDatas, getUniComponentInfo());
		return itemDatas;
	}

	@Override
	public void onSaleStateChangeListener() {
		// Only redraws the existing rows; mSales is not reloaded here, so rows change only as far
		// as their own data objects do.
		if("sale".equalsIgnoreCase(subscribetype)) {
			if(mCallerActivity != null && mCallerActivity instanceof ListBrowserActivity) {
				((ListBrowserActivity)mCallerActivity).notifyDataSetChanged();
			}
		}
		
	}

	@Override
	public UniComponentInfo getUniComponentInfo() {
		// Any type other than "sale", including null, gets the live-list info.
		return "sale".equalsIgnoreCase(subscribetype)?
				new UniComponentInfo(310, "抢购预约列表", "") :
					new UniComponentInfo(309, "直播预约列表", "");
	}
	
}
