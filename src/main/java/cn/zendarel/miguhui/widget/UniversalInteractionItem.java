/*
 * Drives one list row that lets the user like, collect (favorite) or open the download/chapter
 * page for a content item, and keeps those states in sync with the server and the rest of the app.
 * The constructor starts two asynchronous queries, one for the favorite state and one for the like
 * state, then subscribes to bus events. Results come back on main-thread handlers, which update
 * mIsFavor, mIsPraise and upCount, push them into a music playlist factory when one is set, and
 * ask the hosting ListBrowserActivity to redraw the row. Clicks and bus events both go through
 * guard flags, so only one collect request and one like request can be in flight at a time.
 */
package cn.zendarel.miguhui.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zendarel.cartoon.datafactory.CartoonDetailChapterFactory;
import cn.zendarel.comic.datafactory.ComicDetailChapterFactory;
import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.app.MiguApplication;
import cn.zendarel.miguhui.collect.datamodule.CollectBusEvent;
import cn.zendarel.miguhui.collect.datamodule.CollectNetDataResultInfo;
import cn.zendarel.miguhui.collect.util.CollectDelUtilPair;
import cn.zendarel.miguhui.statistics.MiguEvent;
import cn.zendarel.miguhui.tasksystem.ManagerTaskUpload;
import cn.zendarel.miguhui.tasksystem.datamodule.TaskReturnCodeInfo;
import cn.zendarel.miguhui.util.PraiseHelper;
import cn.zendarel.miguhui.util.UriBuilder;
import cn.zendarel.music.datafactory.MusicPlayListDetailDataFactory;
import cn.zendarel.video.datafactory.VideoDetailChapterFactory;
import cn.zendarel.video.datamodule.CollectAndDownloadEvent;
import cn.zendarel.video.datamodule.PlayerInfo;

import org.apache.http.message.BasicNameValuePair;

import elmero.eventbus.EventBus;
import elmero.eventbus.EventThread;
import elmero.eventbus.ManagedEventBus;
import elmero.eventbus.ObserverCallback;
import elmero.music.bean.MusicBean;
import elmero.music.core.PlayLogic;
import elmero.uiframe.activity.ListBrowserActivity;
import elmero.uiframe.datafactory.AbstractListDataFactory;
import elmero.uiframe.item.AbstractListItemData;
import elmero.uiframe.util.IntentUtil;
import elmero.uiframe.util.ToastUtil;
import elmero.uiframe.widget.ViewCache;
import elmero.util.AspLog;
import elmero.util.NetworkManager;

public class UniversalInteractionItem extends AbstractListItemData implements View.OnClickListener, PraiseHelper.PraiseListener {

	/**
	 * Message codes used by MyHandler; the four PraiseHelper.PraiseListener callbacks send these
	 * so that UI work happens on the handler's looper.
	 */
	private static final int GET_IS_PRAISE_SUC = 0;// 获取点赞状态成功

	private static final int GET_IS_PRAISE_FAIL = 1;// 获取点赞状态失败

	private static final int POST_PRAISE_SUC = 2;// 点赞成功

	private static final int POST_PRAISE_FAIL = 3;// 点赞失败

	public UniversalInteractionItemBean mItemDetailBean;

	/**
	 * Type strings handed to PraiseHelper; mPraiseType is only ever set to one of these fields,
	 * which is why the constructor can compare it with == by reference.
	 */
	private final String PRAISE_TYPE_APP = "app";
	private final String PRAISE_TYPE_COMIC = "comic";
	private final String PRAISE_TYPE_CARTOON = "cartoon";
	private final String PRAISE_TYPE_MUSIC = "music";
	private final String PRAISE_TYPE_READ = "read";
	private final String PRAISE_TYPE_VIDEO = "video";
	private final String PRAISE_TYPE_GAME = "game";
	private final String PRAISE_TYPE_LIVE = "live";
	private final String PRAISE_TYPE_SONGMENU = "songmenu";

	private String mPraiseType;

	/**
	 * Each row keeps the Activity passed to its own constructor. The casts to ListBrowserActivity
	 * below require that Activity to be one.
	 */
	private Activity mActivity;
	/**
	 * Set through setPageFactory; the collect, praise and download helpers act on it only when it
	 * is a MusicPlayListDetailDataFactory, and otherwise do nothing.
	 */
	AbstractListDataFactory abstractListDataFactory;

	CollectDelUtilPair.PauseOrResumeVideo mPauseOrResumeVideo;

	public void setmPauseOrResumeVideo(
			CollectDelUtilPair.PauseOrResumeVideo mPauseOrResumeVideo) {
		this.mPauseOrResumeVideo = mPauseOrResumeVideo;
	}

	/**
	 * Handles requests from elsewhere to run this row's actions: operatorState 1 runs the same
	 * collect toggle as a click on the collect view, and 0 runs the same download/chapter dispatch
	 * as a click on the cache view. Other values are ignored.
	 */
	private ObserverCallback videoCollectAndDownloadCallback = new ObserverCallback() {

		@Override
		public void handleBusEvent(Object sender, Object event) {
			if (event instanceof CollectAndDownloadEvent) {
				if (((CollectAndDownloadEvent) event).operatorState == 1) {
					// The network check comes before the bean swap and the request, so with no
					// network nothing changes except the toast.
					if (!NetworkManager.isNetworkAvailable(mActivity.getApplicationContext())) {
						ToastUtil.showToast(mActivity.getApplicationContext(), "没有检测到网络，请稍后再试！", Gravity.CENTER);
						return;
					}

					// The row takes over the bean carried in the event, so the following request
					// uses that item's contentId, programId and collectType.
					mItemDetailBean = ((CollectAndDownloadEvent) event).mUniversalInteractionItem.mItemDetailBean;

					// Same single-flight guard as onClick; isPostData is cleared in every branch
					// of setCollectState's handler.
					if (!isPostData) {
						isPostData = true;
						setCollectState();
					}
				} else if (((CollectAndDownloadEvent) event).operatorState == 0) {
					mItemDetailBean = ((CollectAndDownloadEvent) event).mUniversalInteractionItem.mItemDetailBean;

					switch (mItemDetailBean.itemType) {
					case 6:
						getLaunchIntentVideoChapters();
						break;
					case 7:
						getLaunchIntentCartoonChapters();
						break;
					case 8:
						getLaunchIntentComicMain(mActivity);
						break;
					case 11:
						musicPlayListDownloadPage();
						break;
					}
				}
			}
		}
	};

	/**
	 * Follows favorite changes made elsewhere for the same content; ids match case-insensitively,
	 * and a row with an empty contentId never reacts.
	 */
	private ObserverCallback collectEventCallback = new ObserverCallback() {

		public void handleBusEvent(Object sender, Object event) {

			if (event instanceof CollectBusEvent) {
				if (!TextUtils.isEmpty(mItemDetailBean.contentId) && mItemDetailBean.contentId.equalsIgnoreCase(((CollectBusEvent) event).contentid)) {
					if (((CollectBusEvent) event).collectstate == 1) {
						mIsFavor = true;
						setFactoryCollectState(true);
						((ListBrowserActivity) mActivity).notifyDataChanged(UniversalInteractionItem.this);
					} else {
						mIsFavor = false;
						setFactoryCollectState(false);
						((ListBrowserActivity) mActivity).notifyDataChanged(UniversalInteractionItem.this);
					}
				}
			}
		}

	};
	// 已经收藏
	boolean mIsFavor = false;

	// 已经赞过
	boolean mIsPraise = false;

	/**
	 * Statistics parameters for MiguEvent reports; PraiseTypeSwitch fills them from itemType, and
	 * mMiguObject is built once in the constructor.
	 */
	private int mMiguPageId;
	private int mMiguEventType;
	private int mMiguPageType;
	private String mMiguObjectType;
	private String mMiguObject;

	/**
	 * Points to the text view of the most recently bound row view; it is reassigned on each
	 * updateView.
	 */
	private TextView praise_tv;

	/**
	 * A Handler built with no looper argument binds to the constructing thread's looper, so the
	 * row must be created on the main thread for its praise callbacks to reach the UI there.
	 */
	private final MyHandler myHandler = new MyHandler();

	boolean isMine = false;
	boolean isListEmpty = false;
	/**
	 * True while a collect/uncollect request is pending; it blocks a second request from clicks or
	 * bus events.
	 */
	private boolean isPostData = false;

	/**
	 * True while a like request is pending; it is set just before PraiseHelper.PraiseItem and
	 * cleared by the success and failure messages.
	 */
	private boolean isPostPraiseData = false;

	public UniversalInteractionItem(Activity activity, UniversalInteractionItemBean bean) {
		super();

		mActivity = activity;
		this.mItemDetailBean = bean;

		// Runs before PraiseTypeSwitch; it only needs contentId, collectType and programId, which
		// come straight from the bean.
		checkFavorState();
		// Listener registration is keyed by contentId and stays in place until release() is called
		// with the same bean contentId.
		PraiseHelper.registerPraiseListener(mItemDetailBean.contentId, this);
		PraiseTypeSwitch();

		// A null programId becomes "" so that the statistics id, the like query and later requests
		// never receive null.
		if (TextUtils.isEmpty(mItemDetailBean.programId)) {
			mItemDetailBean.programId = "";
		}

		// Song menus report the bare contentId, video and live report programId, and every other
		// type reports contentId, the last two passed through MiguEvent.fixgcid with
		// mMiguObjectType.
		if (PRAISE_TYPE_SONGMENU == mPraiseType) {
			mMiguObject = mItemDetailBean.contentId;
		} else if (PRAISE_TYPE_VIDEO == mPraiseType || PRAISE_TYPE_LIVE == mPraiseType) {
			mMiguObject = MiguEvent.fixgcid(mMiguObjectType, mItemDetailBean.programId);
		} else {
			mMiguObject = MiguEvent.fixgcid(mMiguObjectType, mItemDetailBean.contentId);
		}

		PraiseHelper.getIsPraise(mActivity, mItemDetailBean.contentId, mItemDetailBean.programId, mPraiseType);

		registerEventBus();
	}

	private void registerEventBus() {
		// Subscriptions are delivered on the main thread, so the callbacks can touch views and the
		// activity directly.
		ManagedEventBus bus = new ManagedEventBus(mActivity);

		bus.subscribeEvent(this, CollectBusEvent.class, EventThread.MAIN_THREAD, collectEventCallback);
		bus.subscribeEvent(this, CollectAndDownloadEvent.class, EventThread.MAIN_THREAD, videoCollectAndDownloadCallback);
	}

	public void release() {
		PraiseHelper.unregisterPraiseListener(mItemDetailBean.contentId);
	}

	/**
	 * Copies only display and type fields into the existing bean, so contentId, programId and the
	 * praise listener key stay unchanged; mMiguObject also keeps its constructor value while the
	 * type fields are recomputed.
	 */
	public void setItemDetailBean(UniversalInteractionItemBean bean) {
		mItemDetailBean.contentName = bean.contentName;
		mItemDetailBean.downmode = bean.downmode;
		mItemDetailBean.logourl = bean.logourl;
		mItemDetailBean.orderUrl = bean.orderUrl;
		mItemDetailBean.type = bean.type;
		mItemDetailBean.upCount = bean.upCount;
		mItemDetailBean.itemType = bean.itemType;

		PraiseTypeSwitch();
	}

	private void checkFavorState() {
		// The result arrives on the activity's main looper; a result of 0 or -1 clears the
		// favorite and redraws the whole list, 1 sets it and redraws this row, and any other value
		// keeps mIsFavor as it was.
		final Handler mUIHandler = new Handler(mActivity.getMainLooper()) {

			@Override
			public void handleMessage(Message msg) {

				switch (msg.what) {
				case CollectDelUtilPair.HANDLER_MESSAGE_CHECK_RESULT:
					CollectNetDataResultInfo dataresult = (CollectNetDataResultInfo) msg.obj;
					if (dataresult.result == 0 || dataresult.result == -1) {
						mIsFavor = false;
						((ListBrowserActivity) mActivity).notifyDataSetChanged();
					} else if (dataresult.result == 1) {
						mIsFavor = true;
						((ListBrowserActivity) mActivity).notifyDataChanged(UniversalInteractionItem.this);
					}

					// Runs for every result, then posts a PlayerInfo carrying the same flag on the
					// global EventBus so that a player screen can mirror it.
					setFactoryCollectState(mIsFavor);

					PlayerInfo mInfo = new PlayerInfo();
					mInfo.isCollect = mIsFavor;
					EventBus.postEvent(mInfo);
					break;
				}
			}

		};

		CollectDelUtilPair mUtilPair = new CollectDelUtilPair(mActivity, mUIHandler);
		mUtilPair.checkFavor(mItemDetailBean.contentId, mItemDetailBean.collectType, null, mItemDetailBean.programId);
	}

	private void setFactoryCollectState(boolean isCollect) {
		if ((abstractListDataFactory != null) && (abstractListDataFactory instanceof MusicPlayListDetailDataFactory)) {
			mIsFavor = isCollect;
			((MusicPlayListDetailDataFactory) abstractListDataFactory).updateCollectState(isCollect);
		}
	}

	private void setFactoryPraiseState(boolean isPraise, long count) {
		if ((abstractListDataFactory != null) && (abstractListDataFactory instanceof MusicPlayListDetailDataFactory)) {
			((MusicPlayListDetailDataFactory) abstractListDataFactory).updateZambiaState(isPraise, count);
		}
	}

	/**
	 * Only stores the count and redraws; the like state and the factory are left untouched, and
	 * setPraiseState does that.
	 */
	public void setPraiseCount(long upcount) {
		mItemDetailBean.upCount = upcount;
		((ListBrowserActivity) mActivity).notifyDataChanged(this);
	}

	public void setPraiseState(boolean isPraise) {
		mIsPraise = isPraise;

		// Passes the current upCount, so after a successful like setPraiseCount must run first for
		// the factory to receive the new count.
		setFactoryPraiseState(isPraise, mItemDetailBean.upCount);

		((ListBrowserActivity) mActivity).notifyDataChanged(this);
	}

	/**
	 * Maps itemType to a praise type and statistics ids, for example 6 gives type "video", event
	 * type 6, page type 3 and page 103; an itemType with no case leaves every field as it was.
	 */
	private void PraiseTypeSwitch() {
		switch (mItemDetailBean.itemType) {
		case 1:
			mPraiseType = PRAISE_TYPE_APP;
			mMiguEventType = 0;
			mMiguPageId = 101;
			mMiguPageType = 1;
			mMiguObjectType = "game";
			break;
		case 2:
			mPraiseType = PRAISE_TYPE_GAME;
			mMiguEventType = 1;
			mMiguPageType = 1;
			mMiguPageId = 101;
			mMiguObjectType = "game";
			break;
		case 3:
			mMiguEventType = 4;
			mMiguPageType = 2;
			mMiguPageId = 104;
			mPraiseType = PRAISE_TYPE_MUSIC;
			mMiguObjectType = "music";
			break;
		// No object type is set for song menus; the constructor uses the raw contentId for them
		// instead.
		case 11:
			mMiguEventType = 8;
			mMiguPageId = 106;
			mMiguPageType = 2;
			mPraiseType = PRAISE_TYPE_SONGMENU;
			break;
		case 6:
			mMiguEventType = 6;
			mMiguPageType = 3;
			mMiguPageId = 103;
			mPraiseType = PRAISE_TYPE_VIDEO;
			mMiguObjectType = "video";
			break;
		case 8:
			mMiguEventType = 2;
			mMiguPageType = 4;
			mMiguPageId = 105;
			mPraiseType = PRAISE_TYPE_COMIC;
			mMiguObjectType = "comic";
			break;
		case 7:
			mMiguEventType = 3;
			mMiguPageType = 4;
			mMiguPageId = 105;
			mPraiseType = PRAISE_TYPE_CARTOON;
			mMiguObjectType = "cartoon";
			break;
		case 5:
			mMiguEventType = 5;
			mMiguPageType = 5;
			mMiguPageId = 102;
			mPraiseType = PRAISE_TYPE_READ;
			mMiguObjectType = "book";
			break;
		case 10:
			mMiguEventType = 7;
			mMiguPageId = 107;
			mMiguPageType = 3;
			mPraiseType = PRAISE_TYPE_LIVE;
			mMiguObjectType = PRAISE_TYPE_LIVE;
			break;
		// Uses the same praise type and page as case 5 but event type 9, and leaves the object
		// type unset.
		case 12:
			mMiguEventType = 9;
			mMiguPageId = 102;
			mMiguPageType = 5;
			mPraiseType = PRAISE_TYPE_READ;
			break;
		}
	}

	@Override
	public View getView(int nSerialNumber, ViewGroup parent) {
		// Inflates a fresh layout on every call, with no parent attached, then binds it through
		// updateView.
		View convertView = mActivity.getLayoutInflater().inflate(R.layout.item_detail_user_interaction_item, null);

		updateView(convertView, nSerialNumber, parent);

		return convertView;
	}

	@Override
	public void updateView(View parentView, int nSerialNumber, ViewGroup parent) {
		if (mItemDetailBean == null) {
			return;
		}

		View praiseView = parentView.findViewById(R.id.ll_praise);
		praiseView.setOnClickListener(this);

		ImageView praiseIV = (ImageView) praiseView.findViewById(R.id.praise_image);

		praise_tv = (TextView) praiseView.findViewById(R.id.praise_text);

		praiseIV.setImageResource(mIsPraise ? R.drawable.ic_praise_select : R.drawable.ic_praise);

		// A count of 0 shows the word label, and any other count shows the number, e.g. upCount 42
		// shows "42".
		praise_tv.setText(mItemDetailBean.upCount != 0 ? "" + mItemDetailBean.upCount : "赞");

		View collectView = parentView.findViewById(R.id.collect_image_view);

		ImageView collectIV = (ImageView) collectView.findViewById(R.id.collect_iv);

		TextView collectTV = (TextView) collectView.findViewById(R.id.collect_tv);

		// For the user's own content the collect control is greyed out and disabled, whatever
		// mIsFavor says.
		if (isMine) {
			collectIV.setImageResource(R.drawable.ic_collection_disable);
			collectTV.setText("收藏");
			collectTV.setTextColor(mActivity.getResources().getColor(R.color.playlistmusic_no_play_color));
			collectView.setEnabled(false);
		} else {
			collectIV.setImageResource(mIsFavor ? R.drawable.ic_collect_select : R.drawable.ic_collection);
			collectTV.setText(mIsFavor ? "已收藏" : "收藏");
			collectTV.setTextColor(0xFF666666);

			collectView.setOnClickListener(this);
		}

		// The three download views are looked up once per inflated view and kept in its tag, so
		// later binds of the same view skip findViewById.
		ViewCache viewCache = (ViewCache) parentView.getTag();
		if (viewCache == null) {
			viewCache = new ViewCache();
			viewCache.put(R.id.cache, parentView.findViewById(R.id.cache));
			viewCache.put(R.id.cacheimage, parentView.findViewById(R.id.cacheimage));
			viewCache.put(R.id.cachetext, parentView.findViewById(R.id.cachetext));
			parentView.setTag(viewCache);
		}

		View cacheView = viewCache.get(R.id.cache);
		ImageView cacheImage = (ImageView) viewCache.get(R.id.cacheimage);
		TextView cacheText = (TextView) viewCache.get(R.id.cachetext);
		if (!mItemDetailBean.isNeedDispalyPraiseIcon) {
			praiseView.setVisibility(View.GONE);
		}
		if (!mItemDetailBean.isNeedDisplayCollectIcon) {
			collectView.setVisibility(View.GONE);
		}
		if (!mItemDetailBean.isNeedDisplayDownloadIcon) {
			cacheView.setVisibility(View.GONE);
		}
		if (cacheView != null) {
			cacheView.setOnClickListener(this);
		}

		// Download is disabled when both type and downmode are 0, or when the list was marked
		// empty through isListEmpty(); otherwise it is enabled.
		if ((mItemDetailBean.type == 0 && mItemDetailBean.downmode == 0) || isListEmpty) {
			cacheImage.setImageResource(R.drawable.nodown);

			cacheView.setEnabled(false);
			cacheText.setTextColor(0xFFC4C4C4);
		} else {
			cacheImage.setImageResource(R.drawable.down);

			cacheView.setEnabled(true);
			cacheText.setTextColor(0xFF666666);
		}
	}

	private void getLaunchIntentCartoonChapters() {
		// Concatenating with "" turns a null contentId into the text "null" in the request
		// parameter.
		BasicNameValuePair[] params = new BasicNameValuePair[] {
				new BasicNameValuePair("requestid", "cartoontoc_v1"),
				new BasicNameValuePair("contentid", "" + mItemDetailBean.contentId) };
		String uri = UriBuilder.buildPPSUri(mActivity, params).toString();

		Intent mIntentPlayList = ListBrowserActivity.getLaunchMeIntent(mActivity, null, uri, CartoonDetailChapterFactory.class.getName(), null);

		mIntentPlayList.putExtra("ICONURL", mItemDetailBean.logourl);

		mIntentPlayList.putExtra("isWatchMe", false);
		IntentUtil.setTitleText(mIntentPlayList, mItemDetailBean.contentName);
		mIntentPlayList.putExtra("contentid", mItemDetailBean.contentId);
		mIntentPlayList.putExtra("type", mItemDetailBean.itemType);
		IntentUtil.setLayoutID(mIntentPlayList, R.layout.act_comic_detail_chapter_list);

		mActivity.startActivity(mIntentPlayList);
	}

	private void getLaunchIntentVideoChapters() {
		// The video chapter list is requested by programId as the parent id, and the order URL and
		// price type travel on as extras.
		BasicNameValuePair[] params = new BasicNameValuePair[] {
				new BasicNameValuePair("requestid", "videotoc_v1"),
				new BasicNameValuePair("parentid", "" + mItemDetailBean.programId) };
		String uri = UriBuilder.buildPPSUri(mActivity, params).toString();

		Intent mIntentPlayList = ListBrowserActivity.getLaunchMeIntent(mActivity, null, uri, VideoDetailChapterFactory.class.getName(), null);

		mIntentPlayList.putExtra("ICONURL", mItemDetailBean.logourl);

		mIntentPlayList.putExtra("isWatchMe", false);
		IntentUtil.setTitleText(mIntentPlayList, mItemDetailBean.contentName);
		mIntentPlayList.putExtra("contentid", mItemDetailBean.contentId);
		mIntentPlayList.putExtra("programid", mItemDetailBean.programId);
		mIntentPlayList.putExtra("contentname", mItemDetailBean.contentName);
		mIntentPlayList.putExtra("orderurl", mItemDetailBean.orderUrl);
		mIntentPlayList.putExtra("pricetype", mItemDetailBean.type);
		IntentUtil.setLayoutID(mIntentPlayList, R.layout.act_comic_detail_chapter_list);

		mActivity.startActivity(mIntentPlayList);
	}

	private void getLaunchIntentComicMain(Context context) {
		// Uses the same request id and contentid parameter as the cartoon page but a different
		// factory, and passes no contentid or type extras.
		BasicNameValuePair[] params = new BasicNameValuePair[] {
				new BasicNameValuePair("requestid", "cartoontoc_v1"),
				new BasicNameValuePair("contentid", "" + mItemDetailBean.contentId) };
		String uri = UriBuilder.buildPPSUri(context, params).toString();

		Intent intent = ListBrowserActivity.getLaunchMeIntent(context, null, uri, ComicDetailChapterFactory.class.getName(), null);

		intent.putExtra("ICONURL", mItemDetailBean.logourl);

		intent.putExtra("isWatchMe", false);
		IntentUtil.setTitleText(intent, mItemDetailBean.contentName);
		IntentUtil.setLayoutID(intent, R.layout.act_comic_detail_chapter_list);

		context.startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.collect_image_view:

			// The network check runs before the guard, so with no network isPostData stays false
			// and a later click can still go through.
			if (!NetworkManager.isNetworkAvailable(mActivity.getApplicationContext())) {
				ToastUtil.showToast(mActivity.getApplicationContext(), "没有检测到网络，请稍后再试！", Gravity.CENTER);
				return;
			}

			if (!isPostData) {
				isPostData = true;
				setCollectState();
			}

			break;

		case R.id.cache:
			// Download routes by itemType: 6 video, 7 cartoon, 8 comic, 11 song menu; other types
			// do nothing.
			switch (mItemDetailBean.itemType) {
			case 6:
				getLaunchIntentVideoChapters();
				break;
			case 7:
				getLaunchIntentCartoonChapters();
				break;
			case 8:
				getLaunchIntentComicMain(mActivity);
				break;
			case 11:
				musicPlayListDownloadPage();
				break;
			}
			break;
		case R.id.ll_praise:

			// The in-flight check comes first, so a second tap during a request only shows the
			// wait toast.
			if (isPostPraiseData) {
				ToastUtil.showToast(mActivity.getApplicationContext(), "正在请求数据，请稍后再试！", Gravity.CENTER);
				return;
			}

			if (!NetworkManager.isNetworkAvailable(mActivity.getApplicationContext())) {
				ToastUtil.showToast(mActivity.getApplicationContext(), "没有检测到网络，请稍后再试！", Gravity.CENTER);
				return;
			}

			// A row that is already liked shows a toast and never calls the server.
			if (mIsPraise) {
				isPostPraiseData = false;
				ToastUtil.showToast(mActivity.getApplicationContext(), "您已赞过", Gravity.CENTER);
			} else {

				if (TextUtils.isEmpty(mItemDetailBean.programId)) {
					mItemDetailBean.programId = "";
				}

				isPostPraiseData = true;

				PraiseHelper.PraiseItem(mActivity, mItemDetailBean.contentId, mItemDetailBean.programId, mPraiseType);
			}

			break;
		}
	}

	private void musicPlayListDownloadPage() {
		if ((abstractListDataFactory != null) && (abstractListDataFactory instanceof MusicPlayListDetailDataFactory)) {
			((MusicPlayListDetailDataFactory) abstractListDataFactory).downloadClick();
		}
	}

	public void setPageFactory(AbstractListDataFactory factory) {
		abstractListDataFactory = factory;
	}

	public void isMine(boolean isMine) {
		this.isMine = isMine;
	}

	public void isListEmpty(boolean isListEmpty) {
		this.isListEmpty = isListEmpty;
	}

	/**
	 * Sends the opposite of the current state (1 to collect when not favored, 0 when favored), and
	 * only the success message flips mIsFavor, so the flag follows the server's answer.
	 */
	private void setCollectState() {
		Handler mUIHandler = new Handler(mActivity.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case CollectDelUtilPair.HANDLER_MESSAGE_SUCCESS:
					isPostData = false;

					mIsFavor = !mIsFavor;

					setFactoryCollectState(mIsFavor);

					((ListBrowserActivity) mActivity).notifyDataChanged(UniversalInteractionItem.this);

					// PlayLogic.saveMap is looked up with the message object as the key; when a
					// MusicBean matches, its favort text is updated and PlayLogic is told to
					// recheck it.
					MusicBean bean = PlayLogic.saveMap.get(msg.obj);

					if (bean != null) {
						bean.favort = (mIsFavor ? "true" : "false");

						PlayLogic.getInstance(mActivity).checkFavResult(bean);
					}

					// The collect statistics event (13) is reported only when the item has just
					// been collected, not when it was removed.
					if (mIsFavor) {
						MiguEvent.Builder builder = new MiguEvent.Builder(mActivity.getApplicationContext());
						builder.setEvent(13).setPageId(mMiguPageId).setEventType(mMiguEventType).setPageType(mMiguPageType)
								.setObject(mMiguObject);
						builder.build().report();
					}

					break;

				case CollectDelUtilPair.HANDLER_MESSAGE_FAILURE:
					isPostData = false;

					String errormsg = (String) msg.obj;
					if (errormsg == null) {
						errormsg = "失败";
					}

					ToastUtil.showToast(mActivity, errormsg);
					break;

				// Not being logged in only releases the guard and shows nothing from here.
				case CollectDelUtilPair.HANDLER_MESSAGE_NOT_LOGGED_IN:
					isPostData = false;
					break;
				}
			}
		};

		CollectDelUtilPair mUtilPair = new CollectDelUtilPair(mActivity, mUIHandler);

		if (mPauseOrResumeVideo != null) {
			mUtilPair.setmPauseOrResumeVideo(mPauseOrResumeVideo);
		}
		mUtilPair.setProgramid(mItemDetailBean.programId);
		mUtilPair.cancleCollect(mItemDetailBean.contentId, mItemDetailBean.collectType, mIsFavor ? 0 : 1, mItemDetailBean.aiid);
	}

	@Override
	public void getIsPraiseSuccess() {
		myHandler.sendEmptyMessage(GET_IS_PRAISE_SUC);
	}

	@Override
	public void getIsPraiseFail(PraiseHelper.PraiseResult result) {
		Message msg = new Message();
		msg.arg1 = result.code;
		msg.obj = result.errormessage;
		msg.what = GET_IS_PRAISE_FAIL;

		myHandler.sendMessage(msg);
	}

	@Override
	public void postPraiseSuccess() {
		Message msg = new Message();
		// The new count is worked out when the callback runs, e.g. upCount 41 sends 42, and is
		// applied later on the handler thread.
		msg.obj = mItemDetailBean.upCount + 1L;
		msg.what = POST_PRAISE_SUC;

		myHandler.sendMessage(msg);
	}

	@Override
	public void postPraiseFail(PraiseHelper.PraiseResult result) {
		Message msg = new Message();
		msg.arg1 = result.code;
		msg.obj = result.errormessage;
		msg.what = POST_PRAISE_FAIL;

		myHandler.sendMessage(msg);
	}

	@SuppressLint("HandlerLeak")
	private class MyHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_IS_PRAISE_SUC:
				setPraiseState(true);
				break;
			case GET_IS_PRAISE_FAIL:
				// Both branches clear the like state, so any failure code ends up shown as not
				// liked.
				if (msg.arg1 == 1) {
					setPraiseState(false);
				} else {
					setPraiseState(false);
				}
				break;
			case POST_PRAISE_SUC:
				MiguEvent.Builder builder = new MiguEvent.Builder(mActivity.getApplicationContext());

				// Reports the like statistics event (12) before the UI update, with the ids set by
				// PraiseTypeSwitch.
				builder.setEvent(12).setEventType(mMiguEventType).setPageId(mMiguPageId).setPageType(mMiguPageType).setObject(mMiguObject);

				MiguEvent event = builder.build();
				event.report();

				long upcount = (Long) msg.obj;
				// Count first, then state, so setFactoryPraiseState receives the incremented
				// count.
				setPraiseCount(upcount);

				setPraiseState(true);
				isPostPraiseData = false;
				ToastUtil.showToast(mActivity, "已赞成功");

				// Logged-in users also get task upload 2; its answer is only logged, and a null
				// answer is ignored.
				if (MiguApplication.getTokenInfo(mActivity).isLogged()) {
					ManagerTaskUpload.UploadTask(mActivity, 2, new ManagerTaskUpload.ManagerTaskLoaderCallback() {
						@Override
						public void onReturnData(TaskReturnCodeInfo obj) {
							if (obj != null) {
								AspLog.d("UniversalInteractionItem", "retinfo=" + obj.retcode);
							}
						}
					});
				}
				break;
			case POST_PRAISE_FAIL:

				isPostPraiseData = false;

				// A failure code of 2 marks the row as liked and shows no toast; every other code
				// clears the like and shows the server message, or a default text when there is
				// none.
				if (msg.arg1 == 2) {
					setPraiseState(true);
					break;
				}

				setPraiseState(false);
				String errormsg = (String) msg.obj;
				if (errormsg == null) {
					errormsg = "点赞失败";
				}

				ToastUtil.showToast(mActivity, errormsg);
				break;
			}
		}

	}
}
