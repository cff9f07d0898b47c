/*
 * Builds the rows of one game ranking list from JSON pages, numbering each game by its position
 * across all pages read so far. The first page adds a banner built from the picture and jump-url
 * arrays and sets the screen title. The last page ends with a music float row instead of the
 * framework's bottom hint. Download and package events are forwarded to DownloadUtils between
 * onActivityCreate and onActivityDestroy, and the back button finishes the activity.
 */
package cn.zendarel.miguhui.rank.datafactory;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.common.datamodule.Item;
import cn.zendarel.miguhui.common.itemdata.BannerAdsListItem;
import cn.zendarel.miguhui.common.itemdata.ImageViewListItem;
import cn.zendarel.miguhui.loader.ViewDrawableLoader;
import cn.zendarel.miguhui.pkgmgr.PkgStatusUpdateListener;
import cn.zendarel.miguhui.rank.datamodule.RankData;
import cn.zendarel.miguhui.rank.itemdata.GameRankColumnItem;
import cn.zendarel.miguhui.util.DownloadUtils;
import cn.zendarel.miguhui.util.RoundRectDrawableListener;
import cn.zendarel.miguhui.util.UIDelayDisplay;
import cn.zendarel.miguhui.util.Utils;
import cn.zendarel.miguhui.widget.SlideAnotherView;
import cn.zendarel.music.itemdata.MusicFloatBottomItem;

import com.android.json.stream.JsonObjectReader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import elmero.download.DownloadProgressData;
import elmero.download.DownloadProgressStdReceiver;
import elmero.imageloader.IViewDrawableLoader;
import elmero.uiframe.activity.ListBrowserActivity;
import elmero.uiframe.datafactory.AbstractJsonListDataFactory;
import elmero.uiframe.item.AbstractListItemData;
import elmero.uiframe.item.ListDownToBottomHintItem;
import elmero.uiframe.proto.PageInfo;
import elmero.uiframe.proto.UniformErrorException;

public class GameRankListCreateFactory extends AbstractJsonListDataFactory
		implements DownloadProgressStdReceiver.UpdateProgressListener, View.OnClickListener, PkgStatusUpdateListener {

	DownloadProgressStdReceiver mDownloadProgressReceiver;
	private String mBaseUrl;
	private IViewDrawableLoader mBitmapLoader;
	private IViewDrawableLoader mGameRectRoundBitmapLoader;
	private PageInfo mPageInfo;
	private int mCurrentPage = 1;
	/**
	 * Holds every rank item read so far, in order; its size before each add gives that item's
	 * overall position.
	 */
	private ArrayList<Item> mItemContainer = new ArrayList<Item>();
	private boolean hasHeadAdv = false;
	View mImagebutton_back;
	TextView mTitle;

	protected UIDelayDisplay mUIDelayDisplay = new UIDelayDisplay();

	public GameRankListCreateFactory(Activity activityContext) {
		this(activityContext, null);
	}

	public GameRankListCreateFactory(Activity activityContext, Collection items) {
		super(activityContext, items);
		mBitmapLoader = new ViewDrawableLoader(mCallerActivity);
		// Game icons are decoded into 65dp squares (130dp halved) with the game corner radius.
		mGameRectRoundBitmapLoader = new ViewDrawableLoader(
				activityContext,
				new RoundRectDrawableListener(Utils.dip2px(activityContext, 130) / 2, Utils.dip2px(
						activityContext, 130) / 2, (int) mCallerActivity
						.getResources().getDimension(R.dimen.round_rect_corner_game)));
		mDownloadProgressReceiver = new DownloadProgressStdReceiver(this);
		if (mCallerActivity instanceof ListBrowserActivity) {
		}
		// Runs after the loaders and receiver exist. It needs a ListBrowserActivity whose layout
		// contains the back button and title views, or the cast or the click-listener setup fails.
		initView();
	}

	private void initView() {
		AbsListView listView = ((ListBrowserActivity) mCallerActivity)
				.getAbsListView();
		listView.setVerticalScrollBarEnabled(false);
		listView.setSelector(android.R.color.transparent);
		listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		mImagebutton_back = mCallerActivity.findViewById(R.id.imagebutton_back);
		mImagebutton_back.setOnClickListener(this);
		mTitle = (TextView) mCallerActivity.findViewById(R.id.title);
	}

	@Override
	public PageInfo getPageInfo() {
		return mPageInfo;
	}

	@Override
	public List<AbstractListItemData> readItems(JsonObjectReader jreader)
			throws UniformErrorException, IOException, Exception {

		final RankData data = new RankData();
		jreader.readObject(data);
		mPageInfo = data.pageInfo;

		List<AbstractListItemData> items = new ArrayList<AbstractListItemData>(
				200);

		boolean isTopIndex = data.pageInfo != null
				&& data.pageInfo.curPage == 1;
		if (isTopIndex) {
			// 头部广告
			if (data.picurls != null && data.picurls.length > 0) {
				String resource = null;
				String url = null;
				List<AbstractListItemData> adlist = new ArrayList<AbstractListItemData>();
				for (int i = 0; i < data.picurls.length; i++) {
					resource = data.picurls[i];
					url = null;
					// Jump urls pair with pictures by index, and a picture with no matching url
					// gets null. For example, 3 pictures and 2 urls leave the third picture
					// without a link.
					if (data.jumpurls != null && i < data.jumpurls.length) {
						url = data.jumpurls[i];
					}
					ImageViewListItem imageItem = new ImageViewListItem(
							mCallerActivity, resource,
							R.drawable.default_720_452, url, mBaseUrl,
							mBitmapLoader, ImageView.ScaleType.FIT_XY,
							true);
					adlist.add(imageItem);
				}
				BannerAdsListItem firstAdsListItem = new BannerAdsListItem(
						mCallerActivity, adlist);
				firstAdsListItem.setHeightWidthRation(0.3611111f);
				items.add(firstAdsListItem);
				hasHeadAdv = true;
			}

			// The title view is changed through runOnUiThread, since Android views may only be
			// modified on the UI thread.
			mCallerActivity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					mTitle.setText(data.title);
				}
			});

		}

		if (data.items != null && data.items.length > 0) {
			for (int i = 0; i < data.items.length; i++) {
				// Positions continue across pages; for example, a second page read after 20 items
				// starts at position 20.
				int position = mItemContainer.size();
				GameRankColumnItem item = new GameRankColumnItem(mCallerActivity, 
						mGameRectRoundBitmapLoader, mBaseUrl, data.items[i], position);
				items.add(item);
				mItemContainer.add(data.items[i]);
			}
		}
		// With no paging info, or on the last page where curPage equals totalPage, the music float
		// row closes the list.
		if (data.pageInfo == null ||(data.pageInfo != null && data.pageInfo.totalPage == data.pageInfo.curPage)) {
			MusicFloatBottomItem musicFloatItem = new MusicFloatBottomItem();
			items.add(musicFloatItem.getMusicFloatBottomItem(mCallerActivity));
		}
		DownloadUtils.restoreDownloadProgressFromDB(mCallerActivity,
				items);
		return items;
	}

	@Override
	public void onActivityCreate(Bundle savedInstanceState) {
		super.onActivityCreate(savedInstanceState);
		DownloadUtils.registerDownloadProgressReceiver(mCallerActivity,
				mDownloadProgressReceiver);
		DownloadUtils.registerPkgStatusUpdateListener(mCallerActivity,
				this);
		// Background and padding are applied on the UI thread by updateListViewPadding.
		updateListViewPadding();
	}

	@Override
	public void onActivityDestroy() {
		super.onActivityDestroy();
		mUIDelayDisplay.destroy();
		DownloadUtils.unRegisterDownloadProgressReceiver(mCallerActivity,
				mDownloadProgressReceiver);
		DownloadUtils.unRegisterPkgStatusUpdateListener(mCallerActivity,
				this);
		SlideAnotherView.destory(mCallerActivity.getApplicationContext());
	}

	/** 更新下载进度 */
	public void updateProgress(DownloadProgressData data) {
		DownloadUtils.updateProgress(mCallerActivity, data);
	}

	@Override
	public ListDownToBottomHintItem createBottomHint() {
		// Returns null in place of a bottom hint; the end of the list is marked by the music float
		// row added in readItems.
		return null;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// Only the back button is registered with this listener, and clicking it closes the
		// activity.
		case R.id.imagebutton_back:
			mCallerActivity.finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onPkgStatusUpdate(String packageName, String action) {
		DownloadUtils.updatePkgStatus(mCallerActivity,
				packageName, action);
	}

	private void updateListViewPadding() {
		// Uses getListView, unlike getAbsListView in initView, and does nothing when it returns
		// null.
		final ListView listView = ((ListBrowserActivity) mCallerActivity)
				.getListView();
		if (listView != null) {
			mCallerActivity.runOnUiThread(new Runnable() {
				public void run() {
					listView.setBackgroundResource(R.drawable.white_background);
					listView.setPadding(0, 0, 0, 0);
				}
			});
		}
	}

}
