/*
 * Builds the item list for the book channel page from a paged JSON response. Both constructors
 * adjust the host ListView, so the activity must be a ListBrowserActivity. onActivityCreate sets
 * up the title bar and pull-to-refresh, and it must run before readItems, which writes the filter
 * URL into that title bar. readItems parses a BookIndex, adds banner, entry-group and entry
 * headers on page 1 only, then appends cards and a tail, and tags every item with component id
 * 911, the id the pause event also reports.
 */
package cn.zendarel.miguhui.channel.datafactory;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.ListView;

import cn.zendarel.book.datamodule.BookIndex;
import cn.zendarel.book.datamodule.EntryGroupData;
import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.channel.itemdata.BookEntryItem;
import cn.zendarel.miguhui.channel.itemdata.EntryItem;
import cn.zendarel.miguhui.common.datamodule.AdvData;
import cn.zendarel.miguhui.common.itemdata.BannerAdsListItem;
import cn.zendarel.miguhui.common.itemdata.ImageViewListItem;
import cn.zendarel.miguhui.home.datafactory.BaseHomePageDataFactory;
import cn.zendarel.miguhui.home.itemdata.AnimationHelper;
import cn.zendarel.miguhui.home.itemdata.SpaceWithTextItem;
import cn.zendarel.miguhui.statistics.MiguEvent;
import cn.zendarel.miguhui.util.DownloadUtils;
import cn.zendarel.miguhui.util.IntentUtil;
import cn.zendarel.miguhui.util.MyListViewPullRefreshHandler;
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

public class BookChannelCreateFractory extends BaseHomePageDataFactory {
	/**
	 * Overwritten by each readItems call; null until the first parse or when a response has no
	 * page info.
	 */
	private PageInfo mPageInfo;
	/**
	 * Used as a loop flag, so only the first entry group receives true.
	 */
	private boolean isBoy = true;
	TitleBarUtile titleBarUtil;

	public BookChannelCreateFractory(Activity activity, Collection<?> items) {
		super(activity, items);
		initUI();
	}

	public BookChannelCreateFractory(Activity activity) {
		super(activity);
		initUI();
	}

	@Override
	public void onActivityCreate(Bundle savedInstanceState) {
		super.onActivityCreate(savedInstanceState);
		titleBarUtil = new TitleBarUtile(mCallerActivity);
		titleBarUtil.setTitleView(TitleBarUtile.STATE1);
		titleBarUtil.setBottonPadding();

		// The cast requires the host to be a ListBrowserActivity.
		setPullRefreshHandler(new MyListViewPullRefreshHandler((ListBrowserActivity) mCallerActivity));
	}

	@Override
	public void onActivityDestroy() {
		super.onActivityDestroy();
	}

	@Override
	public AnimationHelper getAnimationHelper() {
		return null;
	}

	@Override
	public void onActivityResume() {
		super.onActivityResume();
	}

	@Override
	public void onActivityPause() {
		super.onActivityPause();

		// Reports event 4 for target 911, spanning the inherited resume and pause timestamps.
		MiguEvent.Builder builder = new MiguEvent.Builder(mCallerActivity);
		builder.setPageId(IntentUtil.getReferModuleId(mCallerActivity)).setTarget(911)
				.setEvent(4).setStartTime(__act_resume_time).setEndTime(__act_pause_time);
		builder.build().report();

	}

	/**
	 * Runs from the constructors, before onActivityCreate; turns off the scrollbar, the selector
	 * highlight and the overscroll effect.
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
		BookIndex book = new BookIndex();

		reader.readObject(book);

		List<AbstractListItemData> items = new ArrayList<AbstractListItemData>(200);

		// Missing page info counts as not the first page, so no headers are added and
		// isFirstOfGroup is left untouched.
		boolean isFirstpage = book.pageInfo != null && book.pageInfo.curPage == 1 ? true : false;

		mPageInfo = book.pageInfo;
		// Relies on titleBarUtil, which is only assigned in onActivityCreate.
		titleBarUtil.setFilterUrl(book.filterurl);
		if (isFirstpage) { // 只在第一页加入头部信息
			if (book.advs != null && book.advs.length > 0) {
				List<AbstractListItemData> lists = new ArrayList<AbstractListItemData>();
				for (AdvData ad : book.advs) {
					ImageViewListItem item = new ImageViewListItem(mCallerActivity, ad.picurl, R.drawable.img_default,
							ad.url, mBaseUrl, mBitmapLoader, ImageView.ScaleType.FIT_XY, true);
					lists.add(item);
				}
				BannerAdsListItem bannerAdsListItem = new BannerAdsListItem(mCallerActivity, lists);
				// The banner height is 0.375 of its width, for example 270 px on a 720 px wide
				// row.
				bannerAdsListItem.setHeightWidthRation(0.375f);
				items.add(bannerAdsListItem);
			}

			if (book.entrygroups != null && book.entrygroups.length > 0) {
				isBoy = true;
				for (EntryGroupData item : book.entrygroups) {
					items.add(new BookEntryItem(mCallerActivity, item, isBoy)); // 只有第一组为男生
					isBoy = false;
				}
			}

			if (book.entrys != null && book.entrys.length > 0) {
				items.add(new EntryItem(mCallerActivity, mBitmapLoader, mBaseUrl, book.entrys)); // 顶部入口
			}
		}

		// 列表开始
		if (isFirstpage) {
			// Reset only on page 1; later pages keep whatever value the earlier card filling left.
			isFirstOfGroup = true;
		}
		if (book.cards != null && book.cards.length > 0) {
			for (int i = 0; i < book.cards.length; i++) {
				fillCardDataItem(book.cards[i], items);
			}
		}

		// Reduces to page info present and current page not equal to total. For example, page 2 of
		// 5 takes this branch, while page 5 of 5 or missing page info takes the else branch.
		if (book.pageInfo != null && (book.pageInfo == null || book.pageInfo.totalPage != book.pageInfo.curPage)) {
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
		// Pairs id 911 with the title text from the launching intent and an empty third field.
		return new UniComponentInfo(911, titleName, "");
	}

}
