/*
 * Turns a paged JSON response into the rows of an app-center list and keeps those rows in step
 * with downloads and package installs. readItems parses the response into AppCenterInfos and
 * stores its page info and title. It then emits a banner row, one AppCenterItemData per item of
 * type 1 or 2, and finally either a spacer or a bottom item, depending on paging. The stored title
 * is applied again on resume. The progress receiver is created during construction, registered in
 * onActivityCreate and unregistered in onActivityDestroy along with the package-status listener,
 * so those calls must stay paired.
 */
package cn.zendarel.miguhui.appcenter.datafactroy;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;

import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.app.DefaultHttpHeaderMaker;
import cn.zendarel.miguhui.appcenter.datamodule.AppCenterInfos;
import cn.zendarel.miguhui.appcenter.itemdata.AppCenterItemData;
import cn.zendarel.miguhui.common.datamodule.AdvData;
import cn.zendarel.miguhui.common.datamodule.Item;
import cn.zendarel.miguhui.common.itemdata.BannerAdsListItem;
import cn.zendarel.miguhui.common.itemdata.ImageViewListItem;
import cn.zendarel.miguhui.home.itemdata.AnimationHelper;
import cn.zendarel.miguhui.home.itemdata.AttachListItem;
import cn.zendarel.miguhui.home.itemdata.BannerAdsWithSearchListItem;
import cn.zendarel.miguhui.home.itemdata.SpaceItem;
import cn.zendarel.miguhui.loader.ViewDrawableLoader;
import cn.zendarel.miguhui.pkgmgr.PkgStatusUpdateListener;
import cn.zendarel.miguhui.util.DownloadUtils;
import cn.zendarel.miguhui.util.RoundRectDrawableListener;
import cn.zendarel.miguhui.util.TitleBarUtile;
import cn.zendarel.miguhui.widget.SlideAnotherView;
import cn.zendarel.music.itemdata.MusicFloatBottomItem;

import com.android.json.stream.JsonObjectReader;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import elmero.download.DownloadProgressData;
import elmero.download.DownloadProgressStdReceiver;
import elmero.imageloader.IViewDrawableLoader;
import elmero.uiframe.activity.ListBrowserActivity;
import elmero.uiframe.baseactivity.TitleBarActivity;
import elmero.uiframe.datafactory.AbstractJsonListDataFactory;
import elmero.uiframe.item.AbstractListItemData;
import elmero.uiframe.item.ListDownToBottomHintItem;
import elmero.uiframe.proto.PageInfo;
import elmero.util.UIUtil;

public class AppCenterDataFactroy extends AbstractJsonListDataFactory
		implements DownloadProgressStdReceiver.UpdateProgressListener,PkgStatusUpdateListener{
	
	private DownloadProgressStdReceiver mDownloadProgressReceiver;
	protected String mBaseUrl = null;
	private ListView mListView;
	private ViewGroup mTitleContainer;
	private ImageButton mBackIcon = null;
	/**
	 * Set by each readItems call and returned by getPageInfo; null until the first response is
	 * parsed.
	 */
	private PageInfo mPageInfo;
	/**
	 * Title from the last response; null or empty falls back to the fixed default title.
	 */
	private String mTitle = null;
	protected IViewDrawableLoader mBitmapLoaderTweenPx;
	protected IViewDrawableLoader mBitmapLoader;
	protected AnimationHelper mAnimationHelper;
	
	public AppCenterDataFactroy(Activity activity) {
		super(activity);
		initUI();
	}

	public AppCenterDataFactroy(Activity activity, Collection<?> colls) {
		super(activity, colls);
		initUI();
	}

	/**
	 * The rounded-corner loader is passed to item rows and the plain loader to banner images. At
	 * density 2.0 the corner radius is 2.0*160/2 = 160 px; the game-icon corner comes from
	 * resources.
	 */
	void initBitmapLoader() {
		DisplayMetrics metrics = UIUtil.getDisplayMetric(mCallerActivity);
		int cornerRadius = (int) (metrics.density * 160 / 2);
		int gameIconCorner = (int) mCallerActivity.getResources().getDimension(
				R.dimen.round_rect_corner_game);
		mBitmapLoaderTweenPx = new ViewDrawableLoader(mCallerActivity,
				new RoundRectDrawableListener(cornerRadius, cornerRadius,
						gameIconCorner));
		mBitmapLoader = new ViewDrawableLoader(mCallerActivity);
	}

	@Override
	public void onActivityCreate(Bundle bundle) {
		super.onActivityCreate(bundle);
		// Both constructors run initUI first, and initUI creates this receiver, so it exists by
		// the time it is registered here.
		DownloadUtils.registerDownloadProgressReceiver(
				mCallerActivity, mDownloadProgressReceiver);
		DownloadUtils.registerPkgStatusUpdateListener(mCallerActivity,this);
		ListView listView = ((ListBrowserActivity)mCallerActivity).getListView();
		listView.setBackgroundColor(mCallerActivity.getResources().getColor(R.color.migu_bg_new));
		listView.setClipToPadding(false);
		TitleBarUtile util = new TitleBarUtile(mCallerActivity);
		util.judgeTitleBarShareState();
	}
	
	@Override
	public void onActivityPause() {
		super.onActivityPause();
	}
	
	@Override
	public void onActivityResume() {
		super.onActivityResume();
		// Shows the title from the last parsed response, or the fixed default when that title is
		// null or empty. Nothing is set when the activity has no title bar.
		if (mCallerActivity instanceof TitleBarActivity &&
				((TitleBarActivity)mCallerActivity).getTitleBar() != null) {
			if (mTitle != null && !mTitle.isEmpty()) {
				((TitleBarActivity)mCallerActivity).setTitle(mTitle);
			} else {
				((TitleBarActivity)mCallerActivity).setTitle("示例应用中心");
			}
		}
	}
	
	
	@Override
	public void onActivityDestroy() {
		super.onActivityDestroy();
		DownloadUtils.unRegisterDownloadProgressReceiver(
				mCallerActivity, mDownloadProgressReceiver);
		DownloadUtils.unRegisterPkgStatusUpdateListener(mCallerActivity,this);
		// Also destroys the SlideAnotherView instance looked up by application context.
		SlideAnotherView.getInstance(mCallerActivity.getApplicationContext())
				.destroy();
	}

	/**
	 * The caller activity must be a ListBrowserActivity, or the cast fails. This also creates the
	 * progress receiver that onActivityCreate registers later.
	 */
	void initUI() {
		((ListBrowserActivity)mCallerActivity).setHttpHeaderMakder(new DefaultHttpHeaderMaker(mCallerActivity));
		mListView = ((ListBrowserActivity)mCallerActivity).getListView();
		mListView.setVerticalScrollBarEnabled(false);
		mListView.setSelector(android.R.color.transparent);
		mListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		mDownloadProgressReceiver = new DownloadProgressStdReceiver(this);
		initBitmapLoader();
	}

	@Override
	public PageInfo getPageInfo() {
		return mPageInfo;
	}

	/**
	 * Adds a 15-unit spacer only when the last row is an AttachListItem, such as
	 * AppCenterItemData. An empty list, or any other last row, is left unchanged. Exceptions are
	 * printed, not thrown.
	 */
	public void addTailItem(List list) {
		try {
			if (list.size() > 0
					&& list.get(list.size() - 1) instanceof AttachListItem) {
				addItem(list, new SpaceItem(mCallerActivity, null, 15, true));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean canReplaceCache() {
		return true;
	}

	int firstVisibleItemInListView = 0;

	@Override
	public List<AbstractListItemData> readItems(JsonObjectReader reader)
			throws Exception {
		AppCenterInfos response = new AppCenterInfos();
		reader.readObject(response);
		// A capacity of 200 only preallocates space; the list still grows past it if needed.
		List<AbstractListItemData> datas = new ArrayList<AbstractListItemData>(
				200);
		mPageInfo = response.pageinfo;
		mTitle = response.title;
		if (mCallerActivity instanceof TitleBarActivity &&
				((TitleBarActivity)mCallerActivity).getTitleBar() != null) {
			if (mTitle !=null && !mTitle.isEmpty()) {
				((TitleBarActivity)mCallerActivity).setTitle(mTitle);
			} else {
				((TitleBarActivity)mCallerActivity).setTitle("示例应用中心");
			}
		}
		// All ads go into one banner row placed first; with no ads there is no banner.
		if (response.advs != null && response.advs.length > 0) {
			List<AbstractListItemData> list = new ArrayList<AbstractListItemData>();
			for (AdvData adv : response.advs) {
				list.add(new ImageViewListItem(mCallerActivity, adv.picurl,
						R.drawable.img_banner_default, adv.url, mBaseUrl,
						mBitmapLoader, ImageView.ScaleType.FIT_XY,true));
			}
			BannerAdsListItem listItem = new BannerAdsWithSearchListItem(mCallerActivity, list, 3000);
			listItem.setHeightWidthRation(0.3888889F);
			datas.add(listItem);
		}

		// The item index also serves as the row's floor id. Items of any type other than 1 or 2
		// are skipped, so the indexes of emitted rows can have gaps.
		if (response.items != null && response.items.length > 0) {
			for (int index = 0;index < response.items.length; ++index) {
				Item item = response.items[index];
				switch (item.type) {
				case 1:
				case 2:
					AppCenterItemData itemData = new AppCenterItemData(mCallerActivity,
							item,mBitmapLoaderTweenPx, mBaseUrl, index, mAnimationHelper);
					if (itemData != null) {
						addItem(datas, itemData);
					}
					break;
				default:
						break;
				}
			}
		}
		
		// More pages remain when totalPage differs from curPage. For example, page 1 of 3 gets the
		// spacer, while page 3 of 3, or a missing pageinfo, gets the music bottom item instead.
		if (response.pageinfo != null
				&& response.pageinfo.totalPage != response.pageinfo.curPage) {
			addTailItem(datas);
		} else {
			datas.add(new MusicFloatBottomItem().getMusicFloatBottomItem(mCallerActivity));
		}
		// Runs on the finished list, so stored download progress reaches the new rows.
		DownloadUtils.restoreDownloadProgressFromDB(mCallerActivity, datas);
		return datas;
	}

	/**
	 * Forwards progress updates from the registered receiver to DownloadUtils, along with the
	 * caller activity.
	 */
	@Override
	public void updateProgress(DownloadProgressData progressData) {
		DownloadUtils.updateProgress(mCallerActivity, progressData);
	}

	public void addItem(List<AbstractListItemData> dataList,
			AbstractListItemData itemData) {
		dataList.add(itemData);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		super.onScrollStateChanged(view, scrollState);
	}
	
	/**
	 * Returns null, so this factory supplies no bottom-hint row; readItems adds the final row
	 * instead.
	 */
	@Override
	public ListDownToBottomHintItem createBottomHint(){
		return null;
	}
	
	@Override
	public void onPkgStatusUpdate(String packageName, String eventTag) {
		DownloadUtils.updatePkgStatus(mCallerActivity, packageName, eventTag);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		return super.onKeyDown(keyCode, event);
	}
	
	public void hideTitle(){
		if (mTitleContainer != null){
			mTitleContainer.setVisibility(View.GONE);
		}
	}
	
	public void showTitle() {
		if (mTitleContainer != null){
			mTitleContainer.setVisibility(View.VISIBLE);
		}
	}
}
