/*
 * Builds the item list for the cartoon channel page along the same path as the book channel
 * factory, with a HomepageData response model and component id 914. Page 1 gets a banner and a top
 * entry row, then cards and a tail are appended, with a blank spacer only on the last page. There
 * are no entry groups, no filter URL and no pull-to-refresh handler here.
 */
package cn.zendarel.miguhui.channel.datafactory;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.ListView;

import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.channel.itemdata.CartoonEntryItem;
import cn.zendarel.miguhui.common.datamodule.AdvData;
import cn.zendarel.miguhui.common.itemdata.BannerAdsListItem;
import cn.zendarel.miguhui.common.itemdata.ImageViewListItem;
import cn.zendarel.miguhui.home.datafactory.BaseHomePageDataFactory;
import cn.zendarel.miguhui.home.datamodule.HomepageData;
import cn.zendarel.miguhui.home.itemdata.AnimationHelper;
import cn.zendarel.miguhui.home.itemdata.SpaceWithTextItem;
import cn.zendarel.miguhui.statistics.MiguEvent;
import cn.zendarel.miguhui.util.DownloadUtils;
import cn.zendarel.miguhui.util.IntentUtil;
import cn.zendarel.miguhui.util.TitleBarUtile;
import cn.zendarel.miguhui.util.Utils;

import com.android.json.stream.JsonObjectReader;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import elmero.uiframe.activity.ListBrowserActivity;
import elmero.uiframe.item.AbstractListItemData;
import elmero.uiframe.proto.PageInfo;
import elmero.uiframe.proto.UniComponentInfo;

/**
 * 动漫频道
 */
public class CartoonChannelCreateFractory extends BaseHomePageDataFactory {
	/**
	 * Set from each parsed page; null before the first parse or when the response lacks page info.
	 */
	private PageInfo mPageInfo;

	public CartoonChannelCreateFractory(Activity activity, Collection<?> items) {
		super(activity, items);
		initUI();
	}

	public CartoonChannelCreateFractory(Activity activity) {
		super(activity);

		initUI();
	}

	@Override
	public void onActivityCreate(Bundle savedInstanceState) {
		super.onActivityCreate(savedInstanceState);

		// Kept only as a local, so readItems has no dependency on onActivityCreate having run.
		TitleBarUtile titleBarUtil = new TitleBarUtile(mCallerActivity);
		titleBarUtil.setTitleView(TitleBarUtile.STATE1);
		titleBarUtil.setBottonPadding();
	}

	@Override
	public void onActivityResume() {
		super.onActivityResume();
	}

	@Override
	public void onActivityPause() {
		super.onActivityPause();

		// Reports event 4 for target 914 between the inherited resume and pause timestamps.
		MiguEvent.Builder builder = new MiguEvent.Builder(mCallerActivity);
		builder.setPageId(IntentUtil.getReferModuleId(mCallerActivity)).setTarget(914)
				.setEvent(4).setStartTime(__act_resume_time).setEndTime(__act_pause_time);
		builder.build().report();
	}

	@Override
	public void onActivityDestroy() {
		super.onActivityDestroy();
	}

	@Override
	public AnimationHelper getAnimationHelper() {
		return null;
	}

	/**
	 * Called from both constructors; the cast requires a ListBrowserActivity host.
	 */
	void initUI() {
		ListBrowserActivity activity = (ListBrowserActivity) mCallerActivity;
		ListView lv = activity.getListView();
		lv.setVerticalScrollBarEnabled(false);
		lv.setSelector(android.R.color.transparent);
		lv.setOverScrollMode(ListView.OVER_SCROLL_NEVER);

	}

	@Override
	public PageInfo getPageInfo() {
		return mPageInfo;
	}

	@Override
	public List<AbstractListItemData> readItems(JsonObjectReader reader) throws Exception {
		HomepageData homepage = new HomepageData(); // 重用HomepageData

		reader.readObject(homepage);

		List<AbstractListItemData> items = new ArrayList<AbstractListItemData>(200);

		// Null page info counts as not the first page, so headers are skipped.
		boolean isFirstpage = homepage.pageInfo != null && homepage.pageInfo.curPage == 1 ? true : false;

		mPageInfo = homepage.pageInfo;
		if (isFirstpage) { // 只在第一页加入头部信息
			if (homepage.advs != null && homepage.advs.length > 0) {
				List<AbstractListItemData> lists = new ArrayList<AbstractListItemData>();
				for (AdvData ad : homepage.advs) {
					ImageViewListItem item = new ImageViewListItem(mCallerActivity, ad.picurl, R.drawable.img_default,
							ad.url, mBaseUrl, mBitmapLoader, ImageView.ScaleType.FIT_XY, true);
					lists.add(item);
				}
				BannerAdsListItem bannerAdsListItem = new BannerAdsListItem(mCallerActivity, lists);
				// Banner height is 0.375 of its width.
				bannerAdsListItem.setHeightWidthRation(0.375f);
				items.add(bannerAdsListItem);
			}

			if (homepage.entrys != null && homepage.entrys.length > 0) { // 顶部入口
				items.add(new CartoonEntryItem(mCallerActivity, mBitmapLoader, mBaseUrl, homepage.entrys));
			}
		}

		// 列表开始
		if (isFirstpage) {
			// Only the first page resets the inherited flag before cards are filled.
			isFirstOfGroup = true;
		}
		if (homepage.cards != null && homepage.cards.length > 0) {
			for (int i = 0; i < homepage.cards.length; i++) {
				fillCardDataItem(homepage.cards[i], items);
			}
		}

		// True only when page info exists and the current page differs from the total. For
		// example, page 3 of 3 falls to the else branch and gains a spacer after the tail.
		if (homepage.pageInfo != null && (homepage.pageInfo == null || homepage.pageInfo.totalPage != homepage.pageInfo.curPage)) {
			// 不是最后一页的情况
			addTailItem(items);
		} else {
			addTailItem(items);
			// 没有更多分页时候底部加一个留白
			items.add(new SpaceWithTextItem(mCallerActivity, null));
		}
		// 从数据库恢复下载进度
		DownloadUtils.restoreDownloadProgressFromDB(mCallerActivity, items);

		Utils.setListUniComponentInfo(items, getUniComponentInfo());
		return items;
	}

	@Override
	public void addItem(List<AbstractListItemData> itemList, AbstractListItemData item) {
		itemList.add(item);
	}

	@Override
	public UniComponentInfo getUniComponentInfo() {
		Intent intent = mCallerActivity.getIntent();

		final String titleName = IntentUtil.getTitleText(intent);
		// Id 914 matches the target reported on pause.
		return new UniComponentInfo(914, titleName, "");
	}
}
