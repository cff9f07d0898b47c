/*
 * Builds the rows of the game channel list from JSON pages and keeps download and package state on
 * those rows current. The list framework calls readItems for each page. Page 1 may open with a
 * banner carousel and an entry row, and then every page turns its cards into rows, each card
 * optionally preceded by a spacer and a title. onActivityCreate registers the progress receiver
 * made in the constructor and a package-status listener, onActivityDestroy unregisters both, and
 * events in between are forwarded to DownloadUtils.
 */
package cn.zendarel.miguhui.rank.datafactory;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.channel.itemdata.EntryItem;
import cn.zendarel.miguhui.common.datamodule.AdvData;
import cn.zendarel.miguhui.common.datamodule.CardData;
import cn.zendarel.miguhui.common.datamodule.Item;
import cn.zendarel.miguhui.common.itemdata.BannerAdsListItem;
import cn.zendarel.miguhui.common.itemdata.ImageViewListItem;
import cn.zendarel.miguhui.home.datamodule.HomepageData;
import cn.zendarel.miguhui.home.itemdata.ADImageItem;
import cn.zendarel.miguhui.home.itemdata.AnimationHelper;
import cn.zendarel.miguhui.home.itemdata.BigPicContentItem;
import cn.zendarel.miguhui.home.itemdata.BigPicSubjectItem;
import cn.zendarel.miguhui.home.itemdata.HorizontalScrollItem1;
import cn.zendarel.miguhui.home.itemdata.HorizontalScrollItem2;
import cn.zendarel.miguhui.home.itemdata.SingleColumnBookItem;
import cn.zendarel.miguhui.home.itemdata.SingleColumnComicItem;
import cn.zendarel.miguhui.home.itemdata.SingleColumnGameItem;
import cn.zendarel.miguhui.home.itemdata.SingleColumnItem;
import cn.zendarel.miguhui.home.itemdata.SingleColumnMusicItem;
import cn.zendarel.miguhui.home.itemdata.SmallPicContentItem;
import cn.zendarel.miguhui.home.itemdata.SmallPicSubjectItem;
import cn.zendarel.miguhui.home.itemdata.SpaceItem;
import cn.zendarel.miguhui.home.itemdata.ThreeColumnGameItem;
import cn.zendarel.miguhui.home.itemdata.ThreeColumnItem;
import cn.zendarel.miguhui.home.itemdata.TitileItem;
import cn.zendarel.miguhui.home.itemdata.TwoColumnHorizontalItem;
import cn.zendarel.miguhui.home.itemdata.TwoColumnVerticalItem;
import cn.zendarel.miguhui.loader.ViewDrawableLoader;
import cn.zendarel.miguhui.pkgmgr.PkgStatusUpdateListener;
import cn.zendarel.miguhui.util.DownloadUtils;
import cn.zendarel.miguhui.util.RoundRectDrawableListener;
import cn.zendarel.miguhui.util.UIDelayDisplay;
import cn.zendarel.miguhui.util.Utils;
import cn.zendarel.miguhui.widget.SlideAnotherView;

import com.android.json.stream.JsonObjectReader;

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
import elmero.uiframe.widget.AccidentProofClick;

/**
 * 游戏频道页数据源生成工厂。<br>
 * 本类直接使用AbstractJsonListDataFactory类做为父类，由本类完成对List视图以及数据的操作。
 */

@Deprecated
public class GameChannelCreateFractory extends AbstractJsonListDataFactory
		implements DownloadProgressStdReceiver.UpdateProgressListener, PkgStatusUpdateListener {

	/**
	 * Created in initUI with this factory as its callback, then registered and unregistered along
	 * with the activity lifecycle.
	 */
	private DownloadProgressStdReceiver mDownloadProgressReceiver;
	private String mBaseUrl = null;
	/**
	 * Rounded-rectangle loader used for entry, title and card images, while mViewDrawableNormal
	 * loads banner images without rounding.
	 */
	private IViewDrawableLoader mBitmapLoader;
	private IViewDrawableLoader mViewDrawableNormal;
	protected UIDelayDisplay mUIDelayDisplay;
	private AnimationHelper mAnimationHelper = null;
	/**
	 * True when the next valid card starts a new visual group and so gets a spacer row. It is
	 * reset per page in readItems and updated after every card in fillCardDataItem.
	 */
	private boolean isFirstOfGroup = true;
	private AccidentProofClick mAccidentProofClick;

	/**
	 * Paging info of the most recently read page, returned by getPageInfo.
	 */
	private PageInfo mPageInfo;

	public GameChannelCreateFractory(Activity activityContext) {
		super(activityContext);
		// Views and loaders are set up during construction, so the host activity's list view must
		// already exist.
		initUI();
	}

	public GameChannelCreateFractory(Activity activityContext,
			Collection<?> items) {
		super(activityContext, items);
		initUI();
	}

	@Override
	public void onActivityCreate(Bundle savedInstanceState) {
		super.onActivityCreate(savedInstanceState);
		// The receiver and listener registered here were created in the constructor, and
		// onActivityDestroy removes these same objects.
		DownloadUtils.registerDownloadProgressReceiver(mCallerActivity,
				mDownloadProgressReceiver);
		DownloadUtils.registerPkgStatusUpdateListener(
				mCallerActivity, this);
	}

	@Override
	public void onActivityDestroy() {
		super.onActivityDestroy();
		mUIDelayDisplay.destroy();
		DownloadUtils.unRegisterDownloadProgressReceiver(
				mCallerActivity, mDownloadProgressReceiver);
		DownloadUtils.unRegisterPkgStatusUpdateListener(
				mCallerActivity, this);
		// Also tears down the SlideAnotherView instance obtained through the application context.
		SlideAnotherView.getInstance(mCallerActivity.getApplicationContext()).destroy();
	}

	void initUI() {
		mAccidentProofClick = new AccidentProofClick();
		mUIDelayDisplay = new UIDelayDisplay();

		// The cast requires the host activity to be a ListBrowserActivity; any other activity
		// throws ClassCastException here.
		ListView listView = ((ListBrowserActivity) mCallerActivity)
				.getListView();

		listView.setVerticalScrollBarEnabled(false);
		listView.setSelector(android.R.color.transparent);
		listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		mDownloadProgressReceiver = new DownloadProgressStdReceiver(this);

		// Images are decoded into 100dp by 100dp rounded rectangles using the normal corner radius
		// from resources.
		mBitmapLoader = new ViewDrawableLoader(
				mCallerActivity,
				new RoundRectDrawableListener(Utils.dip2px(
						mCallerActivity, 100), Utils.dip2px(
						mCallerActivity, 100), (int) mCallerActivity
						.getResources()
						.getDimension(R.dimen.round_rect_corner_normal)));
		mViewDrawableNormal = new ViewDrawableLoader(
				mCallerActivity);
	}

	@Override
	public List<AbstractListItemData> readItems(JsonObjectReader jreader)
			throws Exception {
		HomepageData objdata = new HomepageData();
		jreader.readObject(objdata);
		List<AbstractListItemData> items = new ArrayList<AbstractListItemData>(
				200);

		// Banner and entry rows belong only to page 1, and a missing pageInfo counts as not the
		// first page.
		boolean isTopIndex = objdata.pageInfo != null
				&& objdata.pageInfo.curPage == 1;
		mPageInfo = objdata.pageInfo;
		if (isTopIndex) {
			/* 轮播 */

			if (objdata.advs != null && objdata.advs.length > 0) {
					// Each advertisement becomes a center-cropped image item linking to its url,
					// and together they form a single carousel row.
					List<AbstractListItemData> contentItem = new ArrayList<AbstractListItemData>();
					for (AdvData advData : objdata.advs) {
						ImageViewListItem item = new ImageViewListItem(mCallerActivity,
								advData.picurl,
								R.drawable.banner_default, advData.url,
								mBaseUrl, mViewDrawableNormal,
								ImageView.ScaleType.CENTER_CROP,
								true);
						contentItem.add(item);
					}
					BannerAdsListItem bannerAdsListItem = new BannerAdsListItem(
							mCallerActivity, contentItem);
					bannerAdsListItem.setHeightWidthRation(0.3f);
					items.add(bannerAdsListItem);
			}
			// Entry shortcuts form one row that follows the banner, or opens the page when no
			// advertisements came.
			if (objdata.entrys != null && objdata.entrys.length > 0) {
				EntryItem entryItem = new EntryItem(mCallerActivity,
						mBitmapLoader, mBaseUrl, objdata.entrys);
				items.add(entryItem);
			}
		}
		// Reset so that the first valid card of every page gets a spacer, whatever attachnext the
		// last card of the previous page carried.
		isFirstOfGroup = true;
		if (objdata.cards != null && objdata.cards.length > 0) {
			for (int i = 0; i < objdata.cards.length; i++) {
				fillCardDataItem(objdata.cards[i], items);
			}
		}

		// A bottom hint row closes the list only when there is no paging info or the total is one
		// page; multi-page lists get none here.
		if (objdata.pageInfo == null || (objdata.pageInfo != null && objdata.pageInfo.totalPage == 1)) {
			addItem(items, new ListDownToBottomHintItem(mCallerActivity));
		}

		// Applies stored download progress to the newly built rows before they are returned.
		DownloadUtils.restoreDownloadProgressFromDB(
				mCallerActivity, items);
		return items;

	}

	@Override
	public PageInfo getPageInfo() {
		return mPageInfo;
	}

	/** 更新下载进度 */
	public void updateProgress(DownloadProgressData data) {
		DownloadUtils.updateProgress(mCallerActivity, data);
	}

	@Override
	public int getSupportedViewTypeCount() {
		return 17;
	}

	private void addItem(List<AbstractListItemData> items,
			AbstractListItemData item) {
		items.add(item);
	}

	/**
	 * Appends the rows for one card: an optional spacer, an optional title, then a body chosen by
	 * cardData.type. Cards that fail validData add nothing, but they still update isFirstOfGroup,
	 * so their attachnext carries over to the next card.
	 */
	public final void fillCardDataItem(CardData cardData,
			List<AbstractListItemData> items) {
		// Runs before validData, so cardData is dereferenced first and must not be null.
		cardData.trimTextFields();
		if (validData(cardData)) {
			if (isFirstOfGroup) {
				addItem(items, new SpaceItem(mCallerActivity, mAnimationHelper,
						10.0f, false));
			}
			// Types 8 and 9 never get a separate title row, even when a title is present.
			if (!TextUtils.isEmpty(cardData.title) && cardData.type != 8 && cardData.type != 9) {
				addItem(items, new TitileItem(mCallerActivity, cardData,
						mBitmapLoader,mBaseUrl,mAnimationHelper));
			}
			switch (cardData.type) {
			case 1: // 三列
				// Rows of three start at item offsets 0, 3, 6 and so on, and items that cannot
				// fill a row are dropped. For example, 7 items give 2 rows at offsets 0 and 3, and
				// item 6 is not shown.
				for (int i = 0; i < cardData.items.length / 3; i++) {
					// The first item of each row decides its layout: a game or app uses the game
					// row, and any other type uses the plain three-column row.
					if ((cardData.items[3 * i].type == Item.TYPE_GAME)
							|| (cardData.items[3 * i].type == Item.TYPE_APP)) {
						addItem(items,
								new ThreeColumnGameItem(mCallerActivity,
										cardData,  mBitmapLoader, mBaseUrl, i * 3,
										true,mAnimationHelper));
					} else {
						addItem(items, new ThreeColumnItem(mCallerActivity,
								cardData, mBitmapLoader, mBaseUrl, i * 3, false,
								mAnimationHelper));
					}
				}
				break;
			case 2: // 单列
				for (int i = 0; i < cardData.items.length; i++) {

					SingleColumnItem scd = null;

					// Item types 1 and 2 give game rows, 3 and 4 music rows, 5 comic rows, and 7
					// and 8 book rows. Every other type, including those listed last, adds no row.
					switch (cardData.items[i].type) {
					case 1: // APK
					case 2: // GAME

						scd = new SingleColumnGameItem(mCallerActivity,
								cardData,  mBitmapLoader, mBaseUrl,
								i, mAnimationHelper);

						break;
					case 3: // WALLPAPRE
					case 4: // RING
						scd = new SingleColumnMusicItem(mCallerActivity,
								cardData,  mBitmapLoader, mBaseUrl,
								i, mAnimationHelper);
						break;
					case 5: // COMIC
						scd = new SingleColumnComicItem(mCallerActivity,
								cardData, mBitmapLoader,  mBaseUrl,
								i, mAnimationHelper);
						break;
					case 7: // BOOK
					case 8: // MAGAZINE
						scd = new SingleColumnBookItem(mCallerActivity,
								cardData,  mBitmapLoader, mBaseUrl,
								i, mAnimationHelper);
						break;
					case 11: // CONTENT
					case 100: // TOPIC
					case 101: // SPECIAL
					case 9999: // OTHER
						break;
					}
					if(scd != null) {
						addItem(items, scd);
					}
				}
				break;
			case 3: // 两列横图
				// Pairs items at offsets 0, 2, 4 and so on, dropping an odd last item; for
				// example, 5 items give 2 rows.
				for (int i = 0; i < cardData.items.length / 2; i++)
					addItem(items, new TwoColumnHorizontalItem(mCallerActivity,
							cardData,  mBitmapLoader, mBaseUrl, i * 2,
							mAnimationHelper));
				break;
			case 4: // 两列竖图
				for (int i = 0; i < cardData.items.length / 2; i++) {
					addItem(items, new TwoColumnVerticalItem(mCallerActivity,
							cardData, mBitmapLoader, mBaseUrl, i * 2,
							mAnimationHelper));
				}
				break;
			case 5: // 大图推荐位
				// Types 5, 6 and 8 through 12 each add one row for the whole card, passing the
				// card itself rather than an item offset.
				addItem(items, new BigPicSubjectItem(mCallerActivity, cardData,
						mBitmapLoader, mBaseUrl, mAnimationHelper));
				break;
			case 6: // 超级推荐广告位（全图推荐位）
				addItem(items, new ADImageItem(mCallerActivity, cardData,
						 mBitmapLoader, mBaseUrl, mAnimationHelper));
				break;
			case 8: // 大图内容
				addItem(items, new BigPicContentItem(mCallerActivity, cardData,
						mBitmapLoader,  mBaseUrl, mAnimationHelper));
				break;
			case 9: // 小图内容
				addItem(items, new SmallPicContentItem(mCallerActivity,
						cardData,  mBitmapLoader, mBaseUrl,
						mAnimationHelper));
				break;
			case 10: // 推一
				addItem(items, new HorizontalScrollItem1(mCallerActivity,
						cardData,  mBitmapLoader, mBaseUrl,
						mAnimationHelper));
				break;
			case 11: // 推二
				addItem(items, new HorizontalScrollItem2(mCallerActivity,
						cardData,  mBitmapLoader, mBaseUrl,
						mAnimationHelper));
				break;
			case 12: // 小图推荐位
				addItem(items, new SmallPicSubjectItem(mCallerActivity,
						cardData,  mBitmapLoader, mBaseUrl,
						mAnimationHelper));
				break;
			}
		}
		// A card with attachnext makes the following card skip its spacer. For example, cards A
		// (attachnext), B and C give spacers before A and C but not before B.
		isFirstOfGroup = !cardData.attachnext;
	}

	/**
	 * Checks that each card type carries enough data for its layout. Type 1 needs at least 3
	 * items, types 3 and 4 need 2, and the other item-based types need 1, while types 8 and 9 need
	 * a contentitem. Unlisted types pass whenever the card is non-null and then produce only
	 * spacer and title rows.
	 */
	private boolean validData(CardData data) {
		boolean validate = data != null;
		if(data != null) {
			switch(data.type) {
			case 1:
				validate  = data.items != null && data.items.length >= 3;
				break;
			case 2:
				validate  = data.items != null && data.items.length >= 1;
				break;
			case 3:
				validate  = data.items != null && data.items.length >= 2;
				break;
			case 4:
				validate  =  data.items != null && data.items.length >= 2;
				break;
			case 5:
				validate  = data.items != null && data.items.length >= 1;
				break;
			case 6:
				validate  = data.items != null && data.items.length >= 1;
				break;
			case 8:
				validate  = data.contentitem != null;
				break;
			case 9:
				validate  = data.contentitem != null;
				break;
			case 10:
				validate  = data.items != null && data.items.length >= 1;
				break;
			case 11:
				validate  =  data.items != null && data.items.length >= 1;
				break;
			case 12:
				validate  = data.items != null && data.items.length >= 1;
				break;
			}
		}
		return validate;
	}

	public void onPkgStatusUpdate(String packageName, String action) {
		// Forwards each package status change to DownloadUtils together with the caller activity.
		DownloadUtils.updatePkgStatus(mCallerActivity,
				packageName, action);
	}
}
