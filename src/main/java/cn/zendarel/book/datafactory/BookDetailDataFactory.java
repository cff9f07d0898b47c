/*
 * Builds the detail page for a book or audiobook and handles playing it. readItems parses the
 * server JSON into a BookInfo and assembles the page rows: header, interaction bar, activity
 * entries, sale rows, description, chapter list, the author's other titles, recommendations and a
 * floating player bar. It also wires the title-bar share button. readItems uses mCommentBar and
 * the header and interaction items, which only onActivityCreate creates. Chapter taps arrive on
 * the event bus and go to playReadBook, which builds the play queue, asks for login on paid
 * chapters and hands off to MusicUtil. For audiobooks, playback status changes reach
 * mRefreshUIHandler and redraw the header, and each resume re-reads history to update the read
 * state.
 */
package cn.zendarel.book.datafactory;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.zendarel.book.datamodule.BookInfo;
import cn.zendarel.book.itemdata.BookChapterListItemData;
import cn.zendarel.book.itemdata.BookDescItemData;
import cn.zendarel.book.itemdata.BookDetailItemData;
import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.app.MiguApplication;
import cn.zendarel.miguhui.collect.datamodule.FavorItem;
import cn.zendarel.miguhui.common.datamodule.Item;
import cn.zendarel.miguhui.common.itemdata.CommentsItemData;
import cn.zendarel.miguhui.common.itemdata.RecommendLikeDataItem;
import cn.zendarel.miguhui.common.itemdata.SaleActivityItemData;
import cn.zendarel.miguhui.customization.datamodule.CustomizationRecommendParameter;
import cn.zendarel.miguhui.detail.datamodule.ActivityEntry;
import cn.zendarel.miguhui.detail.itemdata.ActivityEntryItemData;
import cn.zendarel.miguhui.history.util.HistoryDBUtil;
import cn.zendarel.miguhui.home.datamodule.DiscountItem;
import cn.zendarel.miguhui.home.itemdata.SpaceItem;
import cn.zendarel.miguhui.login.LoginResultHandler;
import cn.zendarel.miguhui.login.LoginVerifier;
import cn.zendarel.miguhui.musicmain.MainMusicActivity;
import cn.zendarel.miguhui.order.datamodule.IHandleSaleClickListener;
import cn.zendarel.miguhui.proto.TokenInfo;
import cn.zendarel.miguhui.push.SaleData;
import cn.zendarel.miguhui.share.MiguShareUtil;
import cn.zendarel.miguhui.statistics.MiguEvent;
import cn.zendarel.miguhui.subscribe.datamodule.SalesPromotionController;
import cn.zendarel.miguhui.ui.BlackTitleBarDecorator;
import cn.zendarel.miguhui.util.IntentUtil;
import cn.zendarel.miguhui.util.MiguUtils;
import cn.zendarel.miguhui.util.MusicUtil;
import cn.zendarel.miguhui.util.PlayUtils;
import cn.zendarel.miguhui.util.UriBuilder;
import cn.zendarel.miguhui.util.Utils;
import cn.zendarel.miguhui.widget.CommentBar;
import cn.zendarel.miguhui.widget.UniversalInteractionItem;
import cn.zendarel.miguhui.widget.UniversalInteractionItemBean;
import cn.zendarel.music.itemdata.MusicFloatBottomItem;
import cn.zendarel.reader.datamodule.ChapterInfo;
import cn.zendarel.reader.provider.BookDBTool;
import cn.zendarel.video.datamodule.DirectorParameter;
import cn.zendarel.video.itemdata.VideoDirectorOtherItemData;

import com.android.json.stream.JsonObjectReader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

import elmero.download.OrderUrl;
import elmero.eventbus.EventThread;
import elmero.eventbus.ManagedEventBus;
import elmero.eventbus.ObserverCallback;
import elmero.music.logic.UILogic;
import elmero.music.param.MusicStauts;
import elmero.uiframe.activity.ListBrowserActivity;
import elmero.uiframe.baseactivity.ITitleBar;
import elmero.uiframe.baseactivity.TitleBarActivity;
import elmero.uiframe.datafactory.AbstractJsonListDataFactory;
import elmero.uiframe.item.AbstractListItemData;
import elmero.uiframe.item.ListDownToBottomHintItem;
import elmero.uiframe.loader.ViewDrawableLoader;
import elmero.uiframe.proto.UniComponentInfo;
import elmero.uiframe.proto.UniformErrorException;
import elmero.uiframe.util.ToastUtil;
import elmero.util.CompareUtil;
import elmero.util.NetworkManager;

public class BookDetailDataFactory extends AbstractJsonListDataFactory
		implements CommentsItemData.OnComment, SalesPromotionController.ISaleStateChangeListener {

	/**
	 * Replaced by a new instance on every readItems; once all its data is loaded, playReadBook
	 * takes the whole play queue from its volumes.
	 */
	BookChapterListItemData bookChapterListItemData = null;
	/**
	 * Header row, created once in onActivityCreate and refilled with the newest BookInfo on each
	 * readItems.
	 */
	BookDetailItemData bookDetailItemData = null;
	/**
	 * Taken from the host list activity in the constructor; only getScrollY reads it.
	 */
	ListView listView = null;
	/**
	 * Result of the latest readItems parse, null before the first one; playReadBook and
	 * onActivityResume return early while it is null.
	 */
	BookInfo bookInfo;
	LinearLayout chapter_viewgroup_linear;
	ImageButton chapter_container_close;
	String mBaseUrl;
	String detailChapterTag;
	/**
	 * Interaction bar whose bean is seeded from the launch URL in onActivityCreate, then
	 * overwritten from BookInfo by UpdateItemDetailBean.
	 */
	UniversalInteractionItem mItemDetailUserInteraction;
	UniversalInteractionItemBean mItemDetailBean;
	/**
	 * Audiobook history record for the current user, reloaded in readItems and onActivityResume;
	 * null means no history.
	 */
	FavorItem mFavorItem;
	private CommentBar mCommentBar;
	/**
	 * One loader shared by the header, chapter list, author and recommendation rows.
	 */
	private ViewDrawableLoader mViewImageLoader = new ViewDrawableLoader(mCallerActivity);

	/**
	 * Chapter-list request ids for audiobooks and books; getLaunchIntentMusicMain chooses between
	 * the same two values by bookInfo.type.
	 */
	public final static String ReadBook_RequestId = "radiobooktoc_v1";
	public final static String Book_RequestId = "booktoc_v1";

	/**
	 * The host must be a ListBrowserActivity, because the cast here would fail otherwise.
	 */
	public BookDetailDataFactory(Activity activity, Collection collection) {
		super(activity, collection);
		listView = (ListView) ((ListBrowserActivity) mCallerActivity)
				.getAbsListView();
		registEventBuys();
	}

	/**
	 * Delivers ChapterInfo events on the main thread; field initializers run before this
	 * constructor body, so playReadBookCallback is already set here.
	 */
	private void registEventBuys() {
		ManagedEventBus musicBus = new ManagedEventBus(mCallerActivity);
		musicBus.subscribeEvent(this, ChapterInfo.class,
				EventThread.MAIN_THREAD, playReadBookCallback);
	}

	/**
	 * Ignores any payload that is not a ChapterInfo.
	 */
	private ObserverCallback playReadBookCallback = new ObserverCallback() {

		@Override
		public void handleBusEvent(Object observable, Object data) {
			if (data instanceof ChapterInfo) {
				ChapterInfo chapter = (ChapterInfo) data;
				playReadBook(chapter);
			}
		}
	};

	/**
	 * Plays from the given chapter, or from a default one when chapterInfo is null. With no
	 * network it only shows a toast, and with no parsed book it does nothing.
	 */
	public void playReadBook(ChapterInfo chapterInfo) {
		if (!NetworkManager.isNetworkAvailable(mCallerActivity)) {
			ToastUtil.showCommonToast(mCallerActivity,
					"网络不给力", 2000);
			return;
		}
		if (bookInfo == null)
			return;
		Item playItem = null;
		Item[] items = null;
		ChapterInfo curChapterInfo = null;
		// Until the chapter list is fully loaded there is no queue, so only one item is played.
		// With a null chapter it is built from the book itself, and a price of 200 gives type 1
		// (paid), while 0 gives type 0.
		if (bookChapterListItemData == null
				|| !bookChapterListItemData.isAllDataLoaded()) {
			if (chapterInfo != null) {
				playItem = MusicUtil.chapterToItem(chapterInfo, bookInfo);
				curChapterInfo = chapterInfo;
			} else {
				playItem = new Item();
				playItem.contentid = bookInfo.contentid;
				playItem.iconurl = bookInfo.logourl;
				playItem.type = 12;
				playItem.name = bookInfo.contentname;
				playItem.anchor = bookInfo.anchorname;
				playItem.slogan = bookInfo.contentname;
				playItem.orderurl = bookInfo.orderurl;
				playItem.price = bookInfo.price;
				curChapterInfo = new ChapterInfo();
				curChapterInfo.orderurl = bookInfo.orderurl;
				curChapterInfo.chaptername = bookInfo.contentname;
				curChapterInfo.type = bookInfo.price > 0 ? 1 : 0;
			}
		} else {
			// With all chapters loaded, every chapter of every volume becomes the queue, and
			// playback starts at the tapped chapter or, when none was given, at the first chapter.
			items = MusicUtil.chapterToItem(
					MusicUtil.getChapterLists(bookChapterListItemData.listVolumnDatas),
					bookInfo);
			// An empty chapter list means nothing is played.
			if (items == null || items.length <= 0) {
				return;
			}
			playItem = items[0];
			if (chapterInfo != null) {
				playItem = MusicUtil.chapterToItem(chapterInfo, bookInfo);
				curChapterInfo = chapterInfo;
			} else {
				curChapterInfo = MusicUtil.getChapterLists(
						bookChapterListItemData.listVolumnDatas).get(0);
			}
		}
		// Type 1 marks a paid chapter; a user who is not logged in goes through login, and the
		// same chapter is replayed on success.
		if (curChapterInfo.type == 1) {
			if (!isLogin()) {
				goLoginer(0, curChapterInfo);
				return;
			}
		}
		// items stays null on the not-yet-loaded path, so only playItem is passed with no queue.
		MusicUtil.sequencePlayMusic(mCallerActivity, playItem, items);
		MusicUtil.saveReadBookDec(mCallerActivity, bookInfo.contentid,
				bookInfo.description);
	}

	/**
	 * A login still in progress counts as not logged in, after a short toast.
	 */
	private boolean isLogin() {
		TokenInfo tokenInfo = MiguApplication.getTokenInfo(mCallerActivity);
		if (tokenInfo.isLogging()) {
			ToastUtil.showCommonToast(mCallerActivity,
					"正在登录...请稍候", 1000);
			return false;
		}
		return MiguApplication.isLogged(mCallerActivity);
	}

	/**
	 * On success it re-enters playReadBook with the chapter that needed login, which is non-null
	 * even when playReadBook first synthesized it, so the chapter-based branch builds the item.
	 */
	private void goLoginer(final int clickId, final ChapterInfo curChapterInfo) {
		LoginVerifier loginVerifier = new LoginVerifier(mCallerActivity);
		loginVerifier.ensureLoggedUsing(clickId, true, new LoginResultHandler() {

			@Override
			public void onLoggedSuccess() {
				ToastUtil
						.showToast(mCallerActivity, "登陆成功");

				playReadBook(curChapterInfo);
			}

			@Override
			public void onLoggedFail() {
				ToastUtil.showToast(mCallerActivity, "登陆失败");
			}
		});
	}

	/**
	 * Maps the header's play state to an action: playing opens the player screen, while continue
	 * and start both play from the default chapter; any other state is ignored.
	 */
	public void playReadBook(int state) {
		switch (state) {

		case BookDetailItemData.STATE_PLAYING:
			Intent intent = new Intent();
			intent.setClass(mCallerActivity, MainMusicActivity.class);
			// NEW_TASK is set on the intent that opens the player screen.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mCallerActivity.startActivity(intent);
			break;
		case BookDetailItemData.STATE_CONTINUE:
			playReadBook(null);
			break;
		case BookDetailItemData.STATE_START:
			playReadBook(null);
			break;
		}
	}

	/**
	 * Finds the chapter whose id and order URL match the user's saved audiobook history. An empty
	 * msisdn is looked up as "anonymous", and no history or no match returns null.
	 */
	private ChapterInfo getLastPlayItem() {
		TokenInfo tokenInfo = MiguApplication.getTokenInfo(mCallerActivity);
		if (tokenInfo == null) {
			return null;
		}
		String userId = tokenInfo.msisdn;
		if (TextUtils.isEmpty(userId)) {
			userId = "anonymous";
		}
		FavorItem favor = HistoryDBUtil.getAudioBooks(mCallerActivity, userId,
				bookInfo.contentid);
		if (favor == null || favor.item == null) {
			return null;
		}
		// Reads bookChapterListItemData without a null check, so the chapter list item must
		// already exist.
		List<ChapterInfo> chapterInfoList = MusicUtil
				.getChapterLists(bookChapterListItemData.listVolumnDatas);
		if (chapterInfoList != null && chapterInfoList.size() > 0) {
			for (ChapterInfo item : chapterInfoList) {
				if (CompareUtil.compareString(item.chapterid, favor.charpterid)
						&& OrderUrl.compareEqual(item.orderurl,
								favor.item.orderurl)) {
					return item;
				}
			}
		}
		return null;
	}

	/**
	 * If the JSON cannot be read into a BookInfo, it runs the H5 diversion and returns null
	 * instead of a list.
	 */
	@Override
	public List<AbstractListItemData> readItems(JsonObjectReader reader)
			throws UniformErrorException, IOException, Exception {

		bookInfo = new BookInfo();
		try {
			reader.readObject(bookInfo);
		} catch (Exception e) {
			MiguUtils.solveH5Diversion(mCallerActivity);
			return null;
		}
		Intent intent = mCallerActivity.getIntent();
		// If the response has no content id, it falls back to the contentid query parameter of the
		// launch URL.
		if (TextUtils.isEmpty(bookInfo.contentid)) {
			final String url = intent.getStringExtra("url");
			Uri uri = Uri.parse(url);
			if (TextUtils.isEmpty(bookInfo.contentid)) {
				bookInfo.contentid = Utils.getQueryParameter(uri, "contentid");
			}
		}
		String contentid = bookInfo.contentid;
		// Keys the comment bar to this content id.
		mCommentBar.setCommentType(contentid, "read", true);

		List<AbstractListItemData> itemList = new ArrayList<AbstractListItemData>();
		if (bookDetailItemData != null) {
			bookDetailItemData.setData(bookInfo);
			bookDetailItemData.setFactory(this);
			itemList.add(bookDetailItemData);
			// Read state comes from audiobook history for type 1 and from the book reading history
			// otherwise, under "anonymous" when no msisdn is set.
			TokenInfo tokenInfo = MiguApplication.getTokenInfo(mCallerActivity);
			if (tokenInfo != null) {
				String userId = tokenInfo.msisdn;
				if (TextUtils.isEmpty(userId)) {
					userId = "anonymous";
				}
				boolean isFavor = false;
				if (bookInfo.type == 1) {
					mFavorItem = HistoryDBUtil.getAudioBooks(mCallerActivity,
							userId, bookInfo.contentid);
					isFavor = mFavorItem != null;
				} else {
					isFavor = BookDBTool.isHistoryExist(mCallerActivity,
							userId, bookInfo.contentid);
				}
				bookDetailItemData.setReadState(isFavor);
			}
		}

		if (mItemDetailUserInteraction != null) {
			UpdateItemDetailBean(bookInfo);
			mItemDetailUserInteraction.setItemDetailBean(mItemDetailBean);
			itemList.add(mItemDetailUserInteraction);
		}

		/** 活动入口 */
		if (bookInfo.activityentry != null) {
			for (ActivityEntry activit : bookInfo.activityentry) {
				ActivityEntryItemData data = new ActivityEntryItemData(
						mCallerActivity, activit);
				itemList.add(data);
			}
		}

		// 如无特殊说明，默认按书籍处理
		int saleProductType = 5;
		if (bookInfo.type == 1) {
			saleProductType = 12;
		}
		if (bookInfo.discount != null
				&& SalesPromotionController
						.validateSaleContentType(saleProductType)) {
			// Each discount that passes validateNeedShow adds a 10-unit spacer followed by its own
			// sale row.
			for (int j = 0; j < bookInfo.discount.length; j++) {
				DiscountItem discount = bookInfo.discount[j];
				if (discount != null && discount.validateNeedShow()) {
					SaleData data = new SaleData();
					data.contentid = bookInfo.contentid;
					data.programname = bookInfo.contentname;
					data.iconurl = bookInfo.logourl;
					data.jumpurl = SalesPromotionController
							.buildSaleJumpUrl(
									5, "",
									bookInfo.contentid);
					data.orderurl = bookInfo.orderurl;
					data.discountitem = discount;
					data.salecontenttype = saleProductType;
					itemList.add(new SpaceItem(mCallerActivity, null, 10, false));
					SaleActivityItemData saleData = new SaleActivityItemData(
							mCallerActivity, data);
					itemList.add(saleData);
					// A sale tap rebuilds an Item from the SaleData and sets the panic-buy URL
					// only when the discount allows a sale jump.
					saleData.setIHandleSaleClickListener(new IHandleSaleClickListener() {

						@Override
						public void handleSaleClick(SaleData data) {
							if (data == null) {
								return;
							}
							Item item = new Item();
							if (data.discountitem != null
									&& data.discountitem.canSaleJump()) {
								item.saleorderurl = data.discountitem.panicbuyurl;
							}
							item.name = data.programname;
							item.iconurl = data.iconurl;
							item.showOrderToast = true;
							item.type = data.salecontenttype;
							item.orderurl = data.orderurl;
							PlayUtils.doPlayAction(mCallerActivity, null,
									item, getUniComponentInfo());
						}
					});
				}
			}
		}

		itemList.add(new SpaceItem(mCallerActivity, null, 10, false));
		itemList.add(new BookDescItemData(mCallerActivity, bookInfo));
		// An extra spacer before the chapter list appears only when the book is not finished.
		if (!bookInfo.isfinished) {
			itemList.add(new SpaceItem(mCallerActivity, null, 10, false));
		}
		bookChapterListItemData = new BookChapterListItemData(mCallerActivity,
				bookInfo, mViewImageLoader, this);
		itemList.add(bookChapterListItemData);
		List<String> bookList = new ArrayList<String>();

		String serviceAddr = MiguApplication
				.getServiceAddress(mCallerActivity).getPPSBaseAddress();

		// Books list other works by author id and audiobooks by anchor id, each through its own
		// request id.
		String requestid = "getauthorbooks_v1";
		String authorid = bookInfo.authorid;
		if (bookInfo.type == 1) {
			requestid = "getanchorbooks_v1";
			authorid = bookInfo.anchorid;
			// 听书详情监听播放状态变化
			UILogic.getInstance().removeHandler(mRefreshUIHandler);
			UILogic.getInstance().addHandler(mRefreshUIHandler);
		}
		DirectorParameter directorParameter = new DirectorParameter();
		directorParameter.reuestid = requestid;
		if (bookInfo.type == 1) {
			directorParameter.type = "listenbook";
		} else {
			directorParameter.type = "readbook";
		}
		directorParameter.contentid = bookInfo.contentid;
		// providerid stays unset when the book has no author or anchor id.
		if (!TextUtils.isEmpty(authorid))
			directorParameter.providerid = authorid;
		VideoDirectorOtherItemData videoitem = new VideoDirectorOtherItemData(
				mCallerActivity, directorParameter, mViewImageLoader);
		videoitem.setUniComponentInfo(getUniComponentInfo());
		itemList.add(videoitem);

		CustomizationRecommendParameter customizationRecommendParameter = new CustomizationRecommendParameter();
		customizationRecommendParameter.contentid = bookInfo.contentid;
		customizationRecommendParameter.type = "read";

		RecommendLikeDataItem like = new RecommendLikeDataItem(mCallerActivity,
				customizationRecommendParameter, mViewImageLoader);
		like.setUniComponentInfo(getUniComponentInfo());
		itemList.add(like);
		// The share button appears only when the book has share info and the title bar has a share
		// view.
		if (bookInfo.shareinfo != null) {
			ITitleBar titleBar = ((TitleBarActivity) mCallerActivity)
					.getTitleBar();
			final View vShare = titleBar.getTitleShareBar();
			if (vShare != null) {

				// An empty share message is replaced by the default share description resource.
				if (Utils.isEmpty(bookInfo.shareinfo.message)) {
					bookInfo.shareinfo.message = mCallerActivity
							.getResources().getString(R.string.share_desc);
				}
				titleBar.setShareInfo(bookInfo.shareinfo);
				// runOnUiThread runs the block at once on the UI thread and posts it from any
				// other thread, so the view changes always happen on the UI thread.
				mCallerActivity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						vShare.setVisibility(View.VISIBLE);
						vShare.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								MiguEvent.Builder builder = new MiguEvent.Builder(
										mCallerActivity);
								builder.setEvent(3)
										.setPageId(102)
										.setObjectId(6);
								builder.build().report();
								String objectid = bookInfo.contentid;
								// The shared object type follows the same 12/5 audiobook/book
								// mapping.
								int objecttype = bookInfo.type == 1 ? 12
										: 5;
								MiguShareUtil.shareContent(mCallerActivity,
										bookInfo.shareinfo, objectid, "read",objecttype,"");
							}
						});
					}
				});
			}
        }
		MusicFloatBottomItem musicItem = new MusicFloatBottomItem();
		itemList.add(musicItem.getMusicFloatBottomItem(mCallerActivity));

        // Attaches this page's component info to every row built above.
        Utils.setListUniComponentInfo(itemList, getUniComponentInfo());
		return itemList;
	}

	/**
	 * Copies the parsed book into the interaction bean, replacing the id seeded from the launch
	 * URL. itemType is 12 for audiobooks and 5 otherwise.
	 */
	private void UpdateItemDetailBean(BookInfo bookInfo) {
		mItemDetailBean.contentName = bookInfo.contentname;
		mItemDetailBean.logourl = bookInfo.logourl;
		mItemDetailBean.orderUrl = bookInfo.orderurl;
		mItemDetailBean.contentId = bookInfo.contentid;
		mItemDetailBean.upCount = bookInfo.upcount;
		mItemDetailBean.itemType = 5;
		if(bookInfo.type == 1){
			mItemDetailBean.itemType = 12;
		}
	}

	/**
	 * Undoes the registrations made in onActivityCreate and readItems and drops pending handler
	 * messages before the superclass teardown.
	 */
	@Override
	public void onActivityDestroy() {
		if (mItemDetailUserInteraction != null) {
			mItemDetailUserInteraction.release();
		}
		SalesPromotionController.getInstance().unregisterSaleStateChangeListener(this);
		UILogic.getInstance().removeHandler(mRefreshUIHandler);
		mRefreshUIHandler.removeCallbacksAndMessages(null);
		HistoryDBUtil.reportUnloadHistoryRecord(mCallerActivity);
		super.onActivityDestroy();
	}

	/**
	 * Creates the header, interaction bar and comment-bar reference that readItems later fills.
	 * The back icon hides the comment bar before finishing.
	 */
	@Override
	public void onActivityCreate(Bundle savedInstanceState) {
		super.onActivityCreate(savedInstanceState);
		chapter_viewgroup_linear = (LinearLayout) mCallerActivity
				.findViewById(R.id.chapter_viewgroup_linear);
		mCommentBar = (CommentBar) mCallerActivity.findViewById(R.id.comment_bar);
		BlackTitleBarDecorator titleDec = new BlackTitleBarDecorator();
		titleDec.setup(mCallerActivity);
		ITitleBar title = ((TitleBarActivity) mCallerActivity).getTitleBar();
		View backBtn = title.getTitleBar().findViewById(R.id.backicon);
		
		backBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {//backicon
				setCommentBarVisibility(View.GONE);
				mCallerActivity.finish();
			}
		});

		// contentid and aiid come from the launch URL's query string; itemType starts at 5 and is
		// corrected for audiobooks in UpdateItemDetailBean.
		Bundle bundle = mCallerActivity.getIntent().getExtras();
		String url = bundle.getString("url", "");
		Uri uri = Uri.parse(url);
		String contentid = Utils.getQueryParameter(uri, "contentid");
		String aiid= Utils.getQueryParameter(uri, "aiid");
		bookDetailItemData = new BookDetailItemData(mCallerActivity, null,
				mViewImageLoader);
		mItemDetailBean = new UniversalInteractionItemBean();
		mItemDetailBean.contentId = contentid;
		mItemDetailBean.isNeedDispalyPraiseIcon = true;
		mItemDetailBean.isNeedDisplayCollectIcon = true;
		mItemDetailBean.collectType = "read";
		mItemDetailBean.itemType = 5;
		mItemDetailBean.aiid = aiid;
		mItemDetailUserInteraction = new UniversalInteractionItem(
				mCallerActivity, mItemDetailBean);

		SalesPromotionController.getInstance().registerSaleStateChangeListener(this);
	}

	/**
	 * The no-argument Handler binds to the looper of the thread that builds this factory. Every
	 * message, whatever its content, only triggers refreshUI.
	 */
	Handler mRefreshUIHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			refreshUI();
		}

	};

	/**
	 * Playing, Pausing and IDLE all redraw the header row, so its play button tracks the player;
	 * other statuses change nothing.
	 */
	private void refreshUI() {
		switch (MusicStauts.getInstance(
				mCallerActivity.getApplicationContext()).getPlayerStatus()) {
		case Playing:
		case Pausing:
		{
			if (bookDetailItemData != null) {

				((ListBrowserActivity) mCallerActivity)
						.notifyDataChanged(bookDetailItemData);
			}
			break;
		}
		case IDLE: {
			if (bookDetailItemData != null) {

				((ListBrowserActivity) mCallerActivity)
						.notifyDataChanged(bookDetailItemData);
			}
			break;
		}
		}
		;
	}

	/**
	 * pos is not used; it always opens the full chapter-list screen.
	 */
	public void loadChapterResultUI(int pos) {
		startActivity(getLaunchIntentMusicMain(mCallerActivity));
	}

	/**
	 * Estimates the scroll offset by treating every row as the height of the first visible one.
	 * With position 3, height 200 and top -50, that gives 3*200+50 = 650.
	 */
	public int getScrollY() {
		View c = listView.getChildAt(0); // this is the first visible row
		if (c == null) {
			return 0;
		}
		int firstVisiblePosition = listView.getFirstVisiblePosition();

		int top = -c.getTop();
		int height = c.getHeight();
		return firstVisiblePosition * height + top;

	}

	/**
	 * Builds a list-browser intent that loads the chapter list through BookDetailChapterFactory,
	 * with the book's id, name, icon and type as extras.
	 */
	private Intent getLaunchIntentMusicMain(Context context) {

		String requestId = "booktoc_v1";

		if (bookInfo.type == 1)
			requestId = "radiobooktoc_v1";
		final String url = UriBuilder.buildPPSUri(
				context,
				new BasicNameValuePair[] {
						new BasicNameValuePair("requestid", requestId),
						new BasicNameValuePair("contentid", ""
								+ bookInfo.contentid) }).toString();

		Intent intent = ListBrowserActivity.getLaunchMeIntent(context, null,
				url, BookDetailChapterFactory.class.getName(), null);
		intent.putExtra("contentid", bookInfo.contentid);
		intent.putExtra("bookname", bookInfo.contentname);
		intent.putExtra("iconurl", bookInfo.logourl);
		intent.putExtra("type", bookInfo.type);
		IntentUtil.setLayoutID(intent, R.layout.act_book_detail_chapter_list);
		return intent;
	}

	private void setCommentBarVisibility(int visibility) {
		mCommentBar.setVisibility(visibility);
	}
	
	@Override
	public void onCommentClick() {
		setCommentBarVisibility(View.VISIBLE);
	}
	
	/**
	 * Back first closes an open comment bar and consumes the key; otherwise it returns false so
	 * the default back handling runs.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean hasProcessed = false;
		if (keyCode == KeyEvent.KEYCODE_BACK && mCommentBar.getVisibility() == View.VISIBLE) {
			setCommentBarVisibility(View.GONE);
			hasProcessed = true;
		}
		return hasProcessed;
	}

	@Override
	public ListDownToBottomHintItem createBottomHint() { // 返回null，不使用滑动显示更多功能
		return null;
	}

	/**
	 * A touch down outside the focused EditText clears its focus and hides the keyboard; the event
	 * is always passed on.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View view = mCallerActivity.getCurrentFocus();
			if (view instanceof EditText) {
				Rect outRect = new Rect();
				view.getGlobalVisibleRect(outRect);
				if (!outRect.contains((int) ev.getRawX(), (int) ev.getRawY())) {
					view.clearFocus();
					InputMethodManager imm = (InputMethodManager) mCallerActivity
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
				}
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Sale state changes redraw the whole list, because sale rows depend on the current promotion
	 * state.
	 */
	@Override
	public void onSaleStateChangeListener() {
		if (mCallerActivity != null && mCallerActivity instanceof ListBrowserActivity) {
			((ListBrowserActivity)mCallerActivity).notifyDataSetChanged();
		}
	}

	/**
	 * Reports a page-stay event with the resume and pause times; gcid stays empty if the book was
	 * never parsed.
	 */
	@Override
	public void onActivityPause() {
		super.onActivityPause();
		String gcid = "";
		if(bookInfo!=null){
			gcid = MiguEvent.fixgcid("book", bookInfo.contentid);
		}
		MiguEvent.Builder builder = new MiguEvent.Builder(mCallerActivity);
		builder.setPageId(IntentUtil.getReferModuleId(mCallerActivity))
				.setTarget(102)
				.setPageType(IntentUtil.getReferModuleDesc(mCallerActivity))
				.setObject(gcid).setEvent(4)
				.setStartTime(__act_resume_time)
				.setEndTime(__act_pause_time);
		builder.build().report();
	}

	/**
	 * Re-checks history on return, because playing or reading elsewhere can change whether this
	 * title has a read record.
	 */
	@Override
	public void onActivityResume() {
		super.onActivityResume();
		if(bookDetailItemData==null||bookInfo==null){
			return;
		}
		TokenInfo tokenInfo = MiguApplication.getTokenInfo(mCallerActivity);
		if (tokenInfo != null) {
			String userId = tokenInfo.msisdn;
			if (TextUtils.isEmpty(userId)) {
				userId = "anonymous";
			}

			boolean isFavor = false;
			if (bookInfo.type == 1) {
				mFavorItem = HistoryDBUtil.getAudioBooks(mCallerActivity,
						userId, bookInfo.contentid);
				isFavor = mFavorItem != null;
			} else {
				isFavor = BookDBTool.isHistoryExist(mCallerActivity, userId,
						bookInfo.contentid);
			}
			bookDetailItemData.setReadState(isFavor);
			((ListBrowserActivity) mCallerActivity)
					.notifyDataChanged(bookDetailItemData);
		}
	}
	
	/**
	 * Page id 102 matches the page id used by the share event and the target id of the pause
	 * report.
	 */
	@Override
	public UniComponentInfo getUniComponentInfo() {
		return new UniComponentInfo(102, "阅读详情页", "");
	}
}
