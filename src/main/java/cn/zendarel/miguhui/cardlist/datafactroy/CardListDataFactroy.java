/*
 * Builds the list rows of a paged card-list screen from JSON and keeps their download progress and
 * package states current. readItems parses one page into CardListInfos, stores its page info and
 * title, and on page one puts an ad banner first and resets the animation grouping. Each card goes
 * through fillCardDataItem, and addItem records group positions shifted by the rows of earlier
 * pages. Create registers the download-progress receiver and package listener, destroy unregisters
 * them, and their callbacks are passed on to DownloadUtils.
 */
package cn.zendarel.miguhui.cardlist.datafactroy;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;

import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.cardlist.datamodule.CardListInfos;
import cn.zendarel.miguhui.common.datamodule.AdvData;
import cn.zendarel.miguhui.common.datamodule.EntryData;
import cn.zendarel.miguhui.common.itemdata.ImageViewListItem;
import cn.zendarel.miguhui.home.datafactory.BaseHomePageDataFactory;
import cn.zendarel.miguhui.home.itemdata.AnimationHelper;
import cn.zendarel.miguhui.home.itemdata.BannerAdsWithSearchListItem;
import cn.zendarel.miguhui.pkgmgr.PkgStatusUpdateListener;
import cn.zendarel.miguhui.statistics.MiguEvent;
import cn.zendarel.miguhui.util.DownloadUtils;
import cn.zendarel.miguhui.util.IntentUtil;
import cn.zendarel.miguhui.widget.SlideAnotherView;
import cn.zendarel.music.itemdata.MusicFloatBottomItem;

import com.android.json.stream.JsonObjectReader;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import elmero.download.DownloadProgressData;
import elmero.download.DownloadProgressStdReceiver;
import elmero.uiframe.activity.ListBrowserActivity;
import elmero.uiframe.baseactivity.TitleBarActivity;
import elmero.uiframe.item.AbstractListItemData;
import elmero.uiframe.proto.PageInfo;

public class CardListDataFactroy extends BaseHomePageDataFactory implements DownloadProgressStdReceiver.UpdateProgressListener, PkgStatusUpdateListener {
	private DownloadProgressStdReceiver mDownloadProgressReceiver;
	private String mTitle = null;
	private ListView mListView;
	private PageInfo mPageInfo;
	//记录之前各页已添加的分组数,用于计算当前页分组在动画中的位置
	private int lastPageRows = 0;
	int firstVisibleItemInListView = 0;

	/**
	 * initUI reads mCallerActivity, so it runs after super has stored the activity, which must be
	 * a ListBrowserActivity or the cast in initUI throws.
	 */
	public CardListDataFactroy(Activity activity, Collection<?> colls) {
		super(activity, colls);
		initUI();
	}
	public CardListDataFactroy(Activity activity) {
		super(activity);
		initUI();
        // Only this constructor sets IsHomePage to false; the collection constructor keeps the
        // inherited value.
        IsHomePage = false;
	}

	@Override
	public void onActivityCreate(Bundle savedInstanceState) {
		super.onActivityCreate(savedInstanceState);
		// These registrations are undone in onActivityDestroy; both sides use the same receiver
		// instance and this listener.
		DownloadUtils.registerDownloadProgressReceiver(mCallerActivity, mDownloadProgressReceiver);
		DownloadUtils.registerPkgStatusUpdateListener(mCallerActivity, this);
		((ListBrowserActivity) mCallerActivity).getListView().setBackgroundColor(mCallerActivity.getResources().getColor(R.color.migu_bg_new));
	}
	@Override
	public void onActivityPause() {
		super.onActivityPause();
		IntentUtil.sendFloatWindownState(mCallerActivity, "ACTION_hide_float_windown_view");
		// Reports an event spanning the inherited resume and pause timestamps, tagged with the
		// module id of the referring page.
		MiguEvent.Builder builder = new MiguEvent.Builder(mCallerActivity);
		builder.setPageId(IntentUtil.getReferModuleId(mCallerActivity)).setTarget(901).setEvent(4)
				.setStartTime(__act_resume_time).setEndTime(__act_pause_time);
		builder.build().report();
	}

	@Override
	public void onActivityResume() {
		super.onActivityResume();	
		// Reapplies the title parsed by the latest readItems, so a resumed screen keeps the server
		// title; a null or empty title falls back to the fixed default.
		if (mCallerActivity instanceof TitleBarActivity && ((TitleBarActivity) mCallerActivity).getTitleBar() != null) {
			if (mTitle != null && !mTitle.isEmpty()){
				((TitleBarActivity) mCallerActivity).setTitle(mTitle);
			} else {
				((TitleBarActivity) mCallerActivity).setTitle("新品");
			}
		}
	}

	@Override
	public void onActivityDestroy() {
		super.onActivityDestroy();
		DownloadUtils.unRegisterDownloadProgressReceiver(mCallerActivity, mDownloadProgressReceiver);
		DownloadUtils.unRegisterPkgStatusUpdateListener(mCallerActivity, this);
		// The singleton is looked up through the application context, so this destroys the shared
		// instance, not a per-activity one.
		SlideAnotherView.getInstance(mCallerActivity.getApplicationContext()).destroy();
	}

	@Override
	public AnimationHelper getAnimationHelper() {
		return null;
	}

	void initUI() {
		// Caches the list view and hides its scrollbar, selection highlight and overscroll; the
		// receiver reports progress back to updateProgress.
		mListView = ((ListBrowserActivity) mCallerActivity).getListView();
		mListView.setVerticalScrollBarEnabled(false);
		mListView.setSelector(android.R.color.transparent);//透明色
		mListView.setOverScrollMode(ListView.OVER_SCROLL_NEVER);
		mDownloadProgressReceiver = new DownloadProgressStdReceiver(this);
	}

	@Override
	public PageInfo getPageInfo() {
		return mPageInfo;
	}
	@Override
	public List<AbstractListItemData> readItems(JsonObjectReader jsonReader) throws Exception {
		CardListInfos data = new CardListInfos();
		// A parse failure is swallowed, leaving data with null fields: mPageInfo and mTitle become
		// null and the page yields only the tail and bottom items.
		try {
			jsonReader.readObject(data);
		} catch (Exception e) {
			e.toString();
		}

		List<AbstractListItemData> items = new ArrayList<>(200);

		boolean isFirstPage = false;
		// A null pageInfo counts as a later page, so no banner is built and lastPageRows is not
		// reset.
		if (data.pageInfo != null && data.pageInfo.curPage == 1) {
			isFirstPage = true;
		}
		mPageInfo = data.pageInfo;
		mTitle = data.title;
		if (mCallerActivity instanceof TitleBarActivity && ((TitleBarActivity) mCallerActivity).getTitleBar() != null) {
			if (data.title != null && !data.title.isEmpty()){
				((TitleBarActivity) mCallerActivity).setTitle(data.title);
			} else {
				((TitleBarActivity) mCallerActivity).setTitle("新品");
			}
		}


		if (isFirstPage) {
			if (mAnimationHelper != null) {
				mAnimationHelper.clearAnimationInfo();
			}
			int bannerCount = 0;
			// Repeats the entry array three times: with 4 entries, slots 0-3, 4-7 and 8-11 each
			// hold entrys[0..3] in order.
			EntryData[] dataEntrys = new EntryData[data.entrys != null ? data.entrys.length*3 : 0];
			for (int i=0; i < 3 && data.entrys != null; i++)
			{
				for(int j=0; j < data.entrys.length; j++)
				{
					dataEntrys[i*data.entrys.length+j] = data.entrys[j];
				}
			}
			// The banner is added only when ads exist; each ad becomes an image item using the
			// default banner drawable until its picture loads.
			if (data.advs != null && data.advs.length > 0) {
				List<AbstractListItemData> list = new ArrayList<>();
				for (AdvData adv : data.advs) {
					list.add(new ImageViewListItem(mCallerActivity, adv.picurl, R.drawable.img_banner_default, adv.url, mBaseUrl, mBitmapLoader, ImageView.ScaleType.FIT_XY, true));
				}
				BannerAdsWithSearchListItem itemAd = new BannerAdsWithSearchListItem(mCallerActivity, list, 3000);//广告轮播图参数设置
				itemAd.setHeightWidthRation(0.48333332f);
				items.add(itemAd);
				bannerCount = 1;
			}

			if (mAnimationHelper != null) {
				// Animation starts after the banner row when one exists (1), or at the top (0).
				mAnimationHelper.setFirstPositionNeedAnimate(bannerCount);
			}

			lastPageRows = 0;
		} else {
			if (mAnimationHelper != null) {
				// On later pages the count of group positions recorded so far becomes the offset;
				// if page one recorded 5, the next page's positions start at firstOfGroupPosition
				// + 5.
				lastPageRows = mAnimationHelper.getFirstPositionInGroup().size();
			}
		}
		if (isFirstPage) {
			isFirstOfGroup = true;
		}

		if (data.cards != null && data.cards.length > 0) {
			for (int i=0; i<data.cards.length; i++) {
				fillCardDataItem(data.cards[i], items);
			}
		}

		// The tail item is always added; the music bottom item is appended only when pageInfo is
		// null or this is the last page, e.g. curPage 3 of 3 but not 2 of 3.
		if (data.pageInfo != null && (data.pageInfo == null || data.pageInfo.totalPage != data.pageInfo.curPage)) {
			addTailItem(items);
		} else {
			addTailItem(items);
			items.add(new MusicFloatBottomItem().getMusicFloatBottomItem(mCallerActivity));
		}
		// Saved download progress is applied to the new rows before they are returned, so progress
		// bars show at once.
		DownloadUtils.restoreDownloadProgressFromDB(mCallerActivity, items);
		return items;
	}

	@Override
	public void updateProgress(DownloadProgressData progress) {
		DownloadUtils.updateProgress(mCallerActivity, progress);
	}

	@Override
	public void addItem(List<AbstractListItemData> items, AbstractListItemData item) {
		items.add(item);
		// Every added item records a position, the inherited firstOfGroupPosition plus the rows of
		// earlier pages, so positions keep rising across pages.
		int positionInGroup = firstOfGroupPosition+lastPageRows;
		if (mAnimationHelper != null) {
			mAnimationHelper.setFirstPositionInGroup(positionInGroup);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		super.onScrollStateChanged(view, scrollState);
	}

	@Override
	public void onPkgStatusUpdate(String packagename, String status) {
		DownloadUtils.updatePkgStatus(mCallerActivity, packagename, status);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
}
