/*
 * Builds the cartoon detail page as a list of item views from the JSON detail response and ties
 * that list to an embedded video player and a slide-in chapter panel. onActivityCreate runs first:
 * it creates the player controller, the comment bar reference and the header and interaction
 * items. readItems later fills those items, appends the intro, chapter, author, recommendation and
 * comment items, and queues auto play. The chapter panel hosts a child ListBrowserActivity through
 * the group's LocalActivityManager, slid in and out with translate animations. The flags
 * isShowAllChapter and isScrolly track whether that panel is open and whether list touches are
 * blocked. Lifecycle, key and touch events are forwarded to the controller and also hide the
 * comment bar.
 */
package cn.zendarel.cartoon.datafactory;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import cn.zendarel.cartoon.datamodule.CartoonDetail;
import cn.zendarel.cartoon.itemdata.CartoonChapterGroupListemDataV1;
import cn.zendarel.cartoon.itemdata.CartoonDetailItemV1;
import cn.zendarel.cartoon.itemdata.CartoonIntroListItemData;
import cn.zendarel.comic.datamodule.ChapterData;
import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.app.MiguApplication;
import cn.zendarel.miguhui.collect.util.CollectDelUtilPair;
import cn.zendarel.miguhui.common.datamodule.CommentData;
import cn.zendarel.miguhui.common.datamodule.Item;
import cn.zendarel.miguhui.common.itemdata.CommentsItemData;
import cn.zendarel.miguhui.common.itemdata.RecommendLikeDataItem;
import cn.zendarel.miguhui.config.ServiceAddress;
import cn.zendarel.miguhui.customization.datamodule.CustomizationRecommendParameter;
import cn.zendarel.miguhui.detail.datamodule.ActivityEntry;
import cn.zendarel.miguhui.detail.itemdata.ActivityEntryItemData;
import cn.zendarel.miguhui.history.util.HistoryDBUtil;
import cn.zendarel.miguhui.home.itemdata.SpaceItem;
import cn.zendarel.miguhui.share.MiguShareUtil;
import cn.zendarel.miguhui.statistics.MiguEvent;
import cn.zendarel.miguhui.util.DownloadUtils;
import cn.zendarel.miguhui.util.MiguUtils;
import cn.zendarel.miguhui.util.Utils;
import cn.zendarel.miguhui.widget.CommentBar;
import cn.zendarel.miguhui.widget.UniversalInteractionItemBean;
import cn.zendarel.miguhui.widget.VideoUniversalInteractionItem;
import cn.zendarel.music.itemdata.MusicFloatBottomItem;
import cn.zendarel.video.activity.CartoonPlayLogicController;
import cn.zendarel.video.activity.PlayerController;
import cn.zendarel.video.activity.PlayerFactoryController;
import cn.zendarel.video.datamodule.DirectorParameter;
import cn.zendarel.video.datamodule.PlayerInfo;
import cn.zendarel.video.datamodule.WimoInfo;
import cn.zendarel.video.itemdata.VideoDirectorOtherItemData;

import com.android.json.stream.JsonObjectReader;
import com.android.xml.stream.XMLObjectWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;

import elmero.cartoon.data.PlayData;
import elmero.download.DownloadProgressData;
import elmero.download.DownloadProgressStdReceiver;
import elmero.eventbus.EventThread;
import elmero.eventbus.ManagedEventBus;
import elmero.eventbus.ObserverCallback;
import elmero.music.core.PlayLogic;
import elmero.uiframe.activity.ListBrowserActivity;
import elmero.uiframe.baseactivity.FrameActivityGroup;
import elmero.uiframe.datafactory.AbstractJsonListDataFactory;
import elmero.uiframe.datafactory.AbstractListDataFactory;
import elmero.uiframe.item.AbstractListItemData;
import elmero.uiframe.item.ListDownToBottomHintItem;
import elmero.uiframe.loader.ViewDrawableLoader;
import elmero.uiframe.proto.PageInfo;
import elmero.uiframe.proto.UniComponentInfo;
import elmero.uiframe.proto.UniformErrorException;
import elmero.uiframe.util.FullScreenToggle;
import elmero.uiframe.util.IntentUtil;
import elmero.util.ThreadUtil;
import elmero.util.UIUtil;
import elmero.util.UriBuilder;
import elmero.video.db.VideoCharpter;

/**
 * 动漫详情页加载工厂
 */
public class CartoonDetailDataFactory extends AbstractJsonListDataFactory
		implements CommentsItemData.OnComment, DownloadProgressStdReceiver.UpdateProgressListener,
		PlayerFactoryController.DetailCallBack {
	/**
	 * Parsed detail for the current content; stays null until readItems succeeds and is set back
	 * to null when parsing fails, so callers check it before use.
	 */
	private CartoonDetail mCartoonDetail;
	private ViewDrawableLoader mViewDrawableLoader;
	private CartoonPlayLogicController mController;
	private CommentBar mCommentBar;
	/**
	 * When false, onTouchListener consumes list touches so the page cannot scroll while the
	 * chapter panel is shown; reset to true at the end of the slide-out animation.
	 */
	boolean isScrolly = true;
	/**
	 * Child activities started in the chapter panel; notifyDataChange walks this list to push a
	 * new order URL into each chapter factory.
	 */
	private List<Activity> mChildActivities;
	/**
	 * Maps each child activity to the LocalActivityManager id it was started under.
	 */
	private Map<Activity , String> mChildActivityTags;
	private Animation mExitAnimation;
	/**
	 * True while the chapter panel is slid in; onKeyDown and closeSelectChapterView read it to
	 * decide whether a slide-out is needed.
	 */
	private boolean isShowAllChapter = false;
	private String mTitle;
	private FrameLayout mTitleBar;
	private CommentsItemData mAppCommentsItemData;
	private CartoonChapterGroupListemDataV1 mCartoonChapterGroup;
	CartoonDetailItemV1 cartoonDetailItemdata;
	private LinearLayout mChapterViewGroup;
	/**
	 * LocalActivityManager id of the chapter activity now shown, or null once it has been
	 * destroyed.
	 */
	private String detailChapterTag;
	UniversalInteractionItemBean mItemDetailBean;
	VideoUniversalInteractionItem mItemDetailUserInteraction ;
	private String mBaseUrl;
	
	/**
	 * Receives CommentData posted on the event bus on the main thread and appends it to the
	 * comments item, then asks the list to redraw only that item, so a newly posted comment
	 * appears without reloading the page.
	 */
	private ObserverCallback postCommentsCallback = new ObserverCallback() {

		@Override
		public void handleBusEvent(Object sender, Object param) {
			if (param instanceof CommentData) {
				CommentData cd = (CommentData) param;
				if (mAppCommentsItemData != null) {
					mAppCommentsItemData.addUserComment(cd);
					if (mCallerActivity != null && mCallerActivity instanceof ListBrowserActivity) {
						((ListBrowserActivity)mCallerActivity).notifyDataChanged(mAppCommentsItemData);
					}
				}
			}
		}
	};
	
	/**
	 * Subscribes this factory to CommentData events; called once from onActivityCreate.
	 */
	private void registEventBuys(){
		
		new ManagedEventBus(mCallerActivity).subscribeEvent(this, CommentData.class, EventThread.MAIN_THREAD, postCommentsCallback);
		
	}
	
	/**
	 * Only sets up the drawable loader here; the player, comment bar and header items are created
	 * later in onActivityCreate.
	 */
	public CartoonDetailDataFactory(Activity callerActivity, Collection collection) {
		super(callerActivity, collection);
		int roundRadius = (int)mCallerActivity.getResources().getDimension(R.dimen.round_rect_corner_normal);
		mViewDrawableLoader = new ViewDrawableLoader(mCallerActivity);
	}
	//播放器控制栏显示隐藏监听
	private PlayerController.OnControlPannelShowListener mOnShowL = new PlayerController.OnControlPannelShowListener() {
		// Entering full screen closes the chapter panel with a zero-length animation and hides its
		// container, so the panel does not stay over the full-screen video.
		@Override
		public void onShow(boolean showControler, boolean isFullScreen) {
			if(isFullScreen){
				closeSelectChapterView(0);
				if (mChapterViewGroup != null) {
					mChapterViewGroup.setVisibility(View.GONE);
				}
			}
		}
	};
	//控制暂停或继续播放器的视频
	CollectDelUtilPair.PauseOrResumeVideo mPauseOrResumeVideo = new CollectDelUtilPair.PauseOrResumeVideo() {
		@Override
		public void onControlPauseOrResume(boolean isPause) {
			if(mController != null){
				if(isPause){
					mController.resumeVideo();
				}else{
					mController.pauseVideo();
				}
			}
		}
	};
	//分享按钮点击监听
	View.OnClickListener shareListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			MiguEvent.Builder builder = new MiguEvent.Builder(mCallerActivity);
			builder.setEvent(3).setPageId(105).setObjectId(6);
			builder.build().report();
			MiguShareUtil.shareContent(mCallerActivity, mCartoonDetail.shareinfo,
					mCartoonDetail.contentid, "comic", 7, "");
		}
	};
	/**
	 * Parses the detail JSON and returns the page items in display order: header, interaction bar,
	 * activity entries, intro, chapter group, author works, recommendations, comments and the
	 * floating music bar. It relies on onActivityCreate having already created mController,
	 * mCommentBar and the header items, because it calls into mController and mCommentBar without
	 * checking for null.
	 */
	@Override
	public List<AbstractListItemData> readItems(JsonObjectReader reader)
			throws UniformErrorException, IOException, Exception {

		List<AbstractListItemData> dataList = null;
		mCartoonDetail = new CartoonDetail();
		// A parse failure discards the detail, hands the page to MiguUtils.solveH5Diversion and
		// returns null instead of a list.
		try{
			reader.readObject(mCartoonDetail);
		}catch(Exception e){
			mCartoonDetail = null;
			MiguUtils.solveH5Diversion(mCallerActivity);
			return dataList;
		}
		PlayerInfo info = new PlayerInfo();
		WimoInfo wimoInfo = new WimoInfo();	
		dataList = new ArrayList<AbstractListItemData>();

		if (mCartoonDetail != null) {

			mTitle = mCartoonDetail.contentname;
			// Falls back to the title passed in the launch intent when the response has no content
			// name.
			if (TextUtils.isEmpty(mTitle)) {
				mTitle = mCallerActivity.getIntent().getStringExtra(
						"elmero.uiframe.titletext");
			}

			{// set video opera infomation
				wimoInfo.detailItemType = 2;
				PlayData pd = new PlayData();
				pd.item = new PlayData.PlayDataItem();
				pd.item.contentCode = mCartoonDetail.contentid;
				pd.item.orderurl = mCartoonDetail.orderurl;
				pd.item.iconurl = mCartoonDetail.logourl;
				pd.item.name = mCartoonDetail.contentname;
				XMLObjectWriter.writeObjectAsString(pd, null, "root");
			}
			// These items were built in onActivityCreate with only the content id from the URL;
			// here they receive the full detail.
			if(cartoonDetailItemdata != null){
				cartoonDetailItemdata.setData(mCartoonDetail);
				dataList.add(cartoonDetailItemdata);
			}
			if(mItemDetailUserInteraction != null){
				UpdateItemDetailBean(mCartoonDetail);
				mItemDetailUserInteraction.setItemDetailBean(mItemDetailBean);
				//添加视频暂停回调
				mItemDetailUserInteraction.setmPauseOrResumeVideo(mPauseOrResumeVideo);
				dataList.add(mItemDetailUserInteraction);
				// The player info keeps a reference to the interaction item so the controller can
				// reach it.
				info.universalInteractionItem = mItemDetailUserInteraction;
			}
			mController.setPlayerInfo(info);
			mController.setWimoInfo(wimoInfo);
			// Each activity entry in the response becomes its own list item, in response order.
			if (mCartoonDetail.activityentry != null) {
				for (ActivityEntry entry : mCartoonDetail.activityentry) {
					ActivityEntryItemData itemdata = new ActivityEntryItemData(
							mCallerActivity, entry);
					dataList.add(itemdata);
				}
			}
			info.downloadType = 5;
			dataList.add(new SpaceItem(mCallerActivity, null, 10, false));
			dataList.add(new CartoonIntroListItemData(mCallerActivity,
					mCartoonDetail));
			dataList.add(new SpaceItem(mCallerActivity, null, 10, false));
			// The chapter group item receives this factory so it can open the chapter panel
			// through loadChapterResultUI.
			mCartoonChapterGroup = new CartoonChapterGroupListemDataV1(
					mCallerActivity, mCartoonDetail, mViewDrawableLoader, this);
			dataList.add(mCartoonChapterGroup);
			List<BasicNameValuePair> otherParamsLst = new ArrayList<>();
			ServiceAddress sa = MiguApplication.getServiceAddress(mCallerActivity);
			// 添加作者的动漫
			DirectorParameter directorParameter = new DirectorParameter();
			directorParameter.reuestid = "getauthorcartoon_v1";
			directorParameter.type = "cartoon";
			directorParameter.contentid = mCartoonDetail.contentid;
			if (!TextUtils.isEmpty(mCartoonDetail.authorid)) {
				directorParameter.providerid = mCartoonDetail.authorid;
			}
			// Only the first name of a comma-separated author list is sent as the provider name
			// for the author works query.
			String director = mCartoonDetail.authorname;
			directorParameter.providername = getFirstDirector(director);
			VideoDirectorOtherItemData directorother = new VideoDirectorOtherItemData(
					mCallerActivity, directorParameter, mViewDrawableLoader);
			directorother.setUniComponentInfo(getUniComponentInfo());
			dataList.add(directorother);
			{// 喜欢这部动漫的人也喜欢
				CustomizationRecommendParameter mRecommendParam = new CustomizationRecommendParameter();
				mRecommendParam.contentid = mCartoonDetail.contentid;
				mRecommendParam.type = "cartoon"; 
				RecommendLikeDataItem recommendd = new RecommendLikeDataItem(mCallerActivity, mRecommendParam, mViewDrawableLoader);
				recommendd.setUniComponentInfo(getUniComponentInfo());
				dataList.add(recommendd);
			}
			//设置评论类型
			Item commitItem = new Item();
			commitItem.contentid = mCartoonDetail.contentid;
			commitItem.type = 7;
			mCommentBar.setCommentType(commitItem.contentid, "comic", true);
			otherParamsLst.clear();
			otherParamsLst.add(new BasicNameValuePair("requestid", 
					"getcomments_v1"));
			otherParamsLst.add(new BasicNameValuePair("type","comic"));
			otherParamsLst.add(new BasicNameValuePair("contentid", 
					mCartoonDetail.contentid));
			Uri publicCommentsUri = UriBuilder.buildUri(sa.getPPSBaseAddress(),
					otherParamsLst);
			mAppCommentsItemData = new CommentsItemData(mCallerActivity, publicCommentsUri.toString(), commitItem);
			mAppCommentsItemData.setOnCommentClickListener(this);
			dataList.add(new SpaceItem(mCallerActivity, null, 10, false));
			dataList.add(mAppCommentsItemData);

			// 分享
			mTitleBar = (FrameLayout) mCallerActivity
					.findViewById(R.id.titlebar);
			// A missing share message is replaced by the default share text before the share
			// button is wired to the controller.
			if (mCartoonDetail.shareinfo != null) {
				if (Utils.isEmpty(mCartoonDetail.shareinfo.message)) {
					mCartoonDetail.shareinfo.message = mCallerActivity.getResources().getString(R.string.share_desc);
				}
				mController.setShareListener(shareListener);
			}

			if (mController != null && mCartoonDetail != null) {
				// Auto play starts on a background work queue with the detail's name, logo and
				// order URL, after the list items have been assembled.
				ThreadUtil.queueWork(new Runnable() {

					@Override
					public void run() {
						mController.startAutoPlay(mCartoonDetail.contentname,
								mCartoonDetail.logourl, mCartoonDetail.orderurl);
					}
				});
			}
		}
		// The music float item and the shared component info are added even when the detail was
		// missing.
		dataList.add(new MusicFloatBottomItem().getMusicFloatBottomItem(mCallerActivity));
		Utils.setListUniComponentInfo(dataList, getUniComponentInfo());
		return dataList;
	}
	
	/**
	 * Returns the text before the first comma, the whole string when there is no comma, or an
	 * empty string for null or empty input; for example "Li,Wang" gives "Li" and "Li" gives "Li".
	 */
	private String getFirstDirector(String director) {
		String firstDirector = "";
		if (TextUtils.isEmpty(director)) {
			return firstDirector;
		}
		firstDirector = director;
		String regex = ",";
		if (director.contains(regex)) {
			firstDirector = director.substring(0, director.indexOf(regex));
		}
		return firstDirector;
	}
	
	/**
	 * Copies the display and count fields of the parsed detail into the shared interaction bean,
	 * which already holds the display flags set in onActivityCreate.
	 */
	private void UpdateItemDetailBean(CartoonDetail cartoonDetail){
		
		mItemDetailBean.contentName = cartoonDetail.contentname;
		mItemDetailBean.orderUrl = cartoonDetail.orderurl;
		mItemDetailBean.type = cartoonDetail.type;
		mItemDetailBean.contentId = cartoonDetail.contentid;
		mItemDetailBean.upCount = cartoonDetail.upcount;
		mItemDetailBean.logourl = cartoonDetail.logourl;
		mItemDetailBean.amount = cartoonDetail.amount;
	}

	/**
	 * Converts the chapter data array into VideoCharpter entries one to one, in the same order,
	 * and hands them to the player; it does nothing without a controller or with a null or empty
	 * array.
	 */
	public void setPluginPlayListData(ChapterData[] mlist) {
		if (mController != null && mlist != null && mlist.length > 0) {
			VideoCharpter[] list = new VideoCharpter[mlist.length];
			int j = 0;
			for (ChapterData vc : mlist) {
				list[j] = new VideoCharpter();
				list[j].charpterid = vc.charpterid;
				list[j].contentId = vc.contentid;
				list[j].charptername = vc.charptername;
				list[j].downloading = vc.downloading;
				list[j].downloadState = vc.downloadstate;
				list[j].downloadTag = vc.downloadtag;
				list[j].downurl = vc.downurl;
				list[j].isNew = vc.isnew;
				list[j].isSelect = vc.isselect;
				list[j].orderurl = vc.orderurl;
				list[j].percent = vc.percent;
				list[j].pluginName = vc.pluginname;
				list[j].resourceType = vc.resourcetype;
				list[j].size = vc.size;
				list[j].type = vc.type;
				list[j].xmlData = vc.xmldata;
				j++;
			}

			mController.setChapterList(list);
		}
	}

	@Override
	public PageInfo getPageInfo() {
		return null;
	}

	@Override
	public void onActivityCreate(Bundle savedInstanceState) {
		super.onActivityCreate(savedInstanceState);
		
		mCallerActivity.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		mCallerActivity.findViewById(android.R.id.list).setVerticalScrollBarEnabled(false);
		addPlayView();
		mExitAnimation = new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_SELF, 0f,
				TranslateAnimation.RELATIVE_TO_SELF, 1f,
				TranslateAnimation.RELATIVE_TO_SELF, 0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0f);
		mExitAnimation.setDuration(400);
		
		mCommentBar = (CommentBar)mCallerActivity.findViewById(R.id.comment_bar);
        mCommentBar.clearFocus();
    
		// A missing "url" extra becomes an empty string, so contentid and aiid come from parsing
		// an empty URI.
		String url = mCallerActivity.getIntent().getExtras()
				.getString("url", "");
		String contentid = Utils.getQueryParameter(Uri.parse(url),
				"contentid");
		String aiid = Utils.getQueryParameter(Uri.parse(url),
				"aiid");
		cartoonDetailItemdata = new CartoonDetailItemV1(mCallerActivity,null);
		mItemDetailBean = new UniversalInteractionItemBean();
		mItemDetailBean.contentId = contentid;
		mItemDetailBean.isNeedDispalyPraiseIcon = true;//是否需要显示点赞
		mItemDetailBean.isNeedDisplayCollectIcon = true;//是否需要显示收藏
		mItemDetailBean.isNeedDisplayDownloadIcon = true;
		mItemDetailBean.collectType = "cartoon";
		mItemDetailBean.itemType = 7;
		mItemDetailBean.aiid = aiid;
		mItemDetailUserInteraction = new VideoUniversalInteractionItem(mCallerActivity, mItemDetailBean);
		
		// Registered last, after mAppCommentsItemData's owner is ready to receive comment events.
		registEventBuys();
	}

	@Override
	public void onActivityDestroy() {
		super.onActivityDestroy();
		if (mController != null) {
			mController.onActivityDestroy(mCallerActivity);
		}
		// History records are reported after the player has been told the activity is ending.
		HistoryDBUtil.reportUnloadHistoryRecord(mCallerActivity);
	}

	@Override
	public void onActivityResume() {
		super.onActivityResume();
		// Clears the music floating window whenever the detail page returns to the foreground,
		// then resumes the player.
		PlayLogic.getInstance(mCallerActivity.getApplicationContext())
				.clearFloatWindonView();
		if (mController != null) {
			mController.onActivityResume(mCallerActivity);
		}
		//更新下载进度
		DownloadUtils.restoreDownloadProgressFromDB(mCallerActivity);
	}
	
	//添加播放器的view
	private void addPlayView() {
		if (mController == null) {
			mController = new CartoonPlayLogicController(mCallerActivity);
			mController.onActivityCreate(mCallerActivity);
			mController.setDetailCallBack(this);
			mController
					.setBackPressListener(new PlayerController.OnBackPressListener() {

						@Override
						public void onBack() {
							// Back from the player hides the comment bar and closes the page.
							setCommentBarVisibility(View.GONE);
							mCallerActivity.finish();
						}
					});
		}
		mController.setOnPannelShowListener(mOnShowL);
		Intent intent = new Intent();
		intent.putExtra("description", "");
		RelativeLayout parentView = (RelativeLayout) mCallerActivity
				.findViewById(R.id.cartoonplayer);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, UIUtil.dip2px(
						mCallerActivity, 240));
		View view = mController.createEmbededView(intent);

		// On completion the watch button returns to "play" and the header is shown again; pause
		// and resume toggle the button text between play and pause.
		mController.setOnCompletionListener(new PlayerController.OnMMCompletionListener() {

			@Override
			public void OnCompletion(PlayerController controller) {
				Button button = (Button) mCallerActivity
						.findViewById(R.id.watchnow);
				if (button != null) {
					button.setText(R.string.player_button_play);
				}
				mController.setHeaderLayoutVisible(View.VISIBLE);
			}

			@Override
			public void onPausePlay(boolean isPlaying) {
				Button button = (Button) mCallerActivity
						.findViewById(R.id.watchnow);
				if (button == null) {
					return;
				}
				if (isPlaying) {
					button.setText(R.string.player_button_pause);
				} else {
					button.setText(R.string.player_button_play);
				}
			}
		});
		// 将播放器view放入播放器容器
		parentView.removeViewInLayout(view);
		parentView.addView(view, params);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mCommentBar.getVisibility() == View.VISIBLE) {
				setCommentBarVisibility(View.GONE);
				return true;
			} else if (isShowAllChapter) {
				setChaterAnimation(true, 400);
				isShowAllChapter = false;
				return true;
			} else if(FullScreenToggle.isFull(mCallerActivity)){ 
				mController.changeOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
				return true;
			}
		}else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			if (mController != null) {
				View videoView = mController.getPlayView();
				if (videoView != null 
						&& videoView.getVisibility() == View.VISIBLE) {
					AudioManager audioManager = (AudioManager) mCallerActivity
							.getSystemService(Context.AUDIO_SERVICE);
					audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
							AudioManager.ADJUST_RAISE,
							AudioManager.FLAG_SHOW_UI);
					return true;
				}
			}
		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
			if (mController != null) {
				View videoView = mController.getPlayView();
				if (videoView != null && videoView.getVisibility() == View.VISIBLE) {
					AudioManager audioManager = (AudioManager) mCallerActivity
							.getSystemService(Context.AUDIO_SERVICE);
					audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
							AudioManager.ADJUST_LOWER,
							AudioManager.FLAG_SHOW_UI);
					return true;
				}
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Creates the controller lazily for callers that need it before addPlayView has run; unlike
	 * addPlayView it does not call onActivityCreate on the new controller.
	 */
	public CartoonPlayLogicController getCartoonController() {
		if (mController == null) {
			mController = new CartoonPlayLogicController(mCallerActivity);
			mController.setDetailCallBack(this);
			if (mController.getBackPressListener() == null) {
				mController
						.setBackPressListener(new PlayerController.OnBackPressListener() {

							@Override
							public void onBack() {
								setCommentBarVisibility(View.GONE);
								mCallerActivity.finish();
							}
						});
			}
		}
		return mController;
	}

	@Override
	public void onActivityPause() {
		super.onActivityPause();
		if (mController != null) {
			mController.onActivityPause(mCallerActivity);
		}
		String gcid = "";
		if (mCartoonDetail != null) {
			String contentId = mCartoonDetail.contentid;
			gcid = MiguEvent.fixgcid("cartoon", contentId);
		}
		MiguEvent.Builder builder = new MiguEvent.Builder(mCallerActivity);
		builder.setPageId(IntentUtil.getReferModuleId(mCallerActivity))
			.setTarget(105)
			.setPageType(IntentUtil.getReferModuleDesc(mCallerActivity))
			.setObject(gcid)
			.setEvent(4)
			.setStartTime(__act_resume_time)
			.setEndTime(__act_pause_time);
		MiguEvent event = builder.build();
		event.report();
	}

	public String getTitle() {
		return mTitle;
	}

	@Override
	public CartoonDetail getDetailData() {
		return mCartoonDetail;
	}

	public void setTitleText(String text) {
	}

	/**
	 * Replaces the order URL in the parsed detail and pushes it to the chapter group and the open
	 * chapter pages; ignored until a detail exists.
	 */
	@Override
	public void setDetailData(String title, String data) {
		if (mCartoonDetail != null) {
			setTitleText(title);
			mCartoonDetail.orderurl = data;
			notifyDataChange();
		}
	}

	@Override
	public void play() {
		if (mCartoonDetail != null) {
			PlayData pd = new PlayData();
			pd.item = new PlayData.PlayDataItem();
			pd.item.contentCode = mCartoonDetail.contentid;
			pd.item.orderurl = mCartoonDetail.orderurl;
			pd.item.name = mCartoonDetail.contentname;
			String detailData = XMLObjectWriter.writeObjectAsString(pd, null,
					"root");
			openCartoon(detailData, mCallerActivity, null, mCartoonDetail.contentname);
		}
	}

	@Override
	public void setDetailXmlData(String xmldata) {

	}

	@Override
	public void setTransmissionField(Object transmissionField) {

	}

	@Override
	public void OverrideOrderParameterIfNeed(Item item) {
	}

	private void setCommentBarVisibility(int visibility) {
		mCommentBar.setVisibility(visibility);
	}

	@Override
	public ListDownToBottomHintItem createBottomHint() {
		return null;
	}

	/**
	 * Forwards the current order URL to the chapter group item and to each child chapter page
	 * whose factory is a CartoonDetailChapterFactory.
	 */
	private void notifyDataChange() {
		if (mCartoonChapterGroup != null) {
			mCartoonChapterGroup.notifyDataChange();
		}
		if (mChildActivities != null && mChildActivities.size() > 0) {
			for (int i = 0; i < mChildActivities.size(); i++) {
				ListBrowserActivity mActivity = (ListBrowserActivity) mChildActivities
						.get(i);
				AbstractListDataFactory factory = mActivity.getListDataFactory();
				if (factory instanceof CartoonDetailChapterFactory) {
					((CartoonDetailChapterFactory) factory).setDetaiValue(mCartoonDetail.orderurl);
				}
			}
		}
	}

	/**
	 * Only request code 1 resumes the video; other results are ignored.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (mController != null) {
			if(requestCode == 1){
				mController.resumeVideo();
			}
		}
	}

	/**
	 * Opening comments from the comments item just shows the comment bar.
	 */
	@Override
	public void onCommentClick() {
		setCommentBarVisibility(View.VISIBLE);
		
	}

	/**
	 * Attached to the list in getScrollY; returning true consumes touches and so blocks scrolling
	 * while isScrolly is false.
	 */
	View.OnTouchListener onTouchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			return !isScrolly;
		}
	};

	

	/**
	 * Opens the chapter panel below the player: the panel height is the display height minus the
	 * player height, and it is positioned at the player's bottom edge. For example, a 1920 px
	 * display with a 540 px player gives a 1380 px panel placed at y = 540. Nothing is added or
	 * animated if the player or panel container is absent.
	 */
	public void loadChapterResultUI(boolean isWatchMe) {
		isScrolly = false;
		mChapterViewGroup = (LinearLayout) mCallerActivity
				.findViewById(R.id.chapter_viewgroup_linear);
		if(mChapterViewGroup != null){
			mChapterViewGroup.setVisibility(View.VISIBLE);
		}
		// Starts the chapter list as a child activity and takes its decor view; scrolling is
		// already blocked before the panel appears.
		final View addView2parent = toViewInActivityUI(getLaunchIntentComicMain(
				mCallerActivity,isWatchMe));
		ImageButton closeChapterView = (ImageButton) addView2parent.findViewById(R.id.chapter_container_close);
		if (mCallerActivity.findViewById(R.id.cartoonplayer) != null && mChapterViewGroup != null) {
			int mScrollHeight = mCallerActivity.findViewById(R.id.cartoonplayer).getHeight();
			int differHeight = mCallerActivity.getWindowManager().getDefaultDisplay().getHeight() 
					- mScrollHeight;
			mChapterViewGroup.addView(addView2parent, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
					differHeight));
			mChapterViewGroup.setY(mScrollHeight);
			setChaterAnimation(false,400);
			isShowAllChapter = true;
			
			if(closeChapterView != null){
				closeChapterView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						closeSelectChapterView(400);
					}
				});
			}
			
		}
		
	}
	
	/**
	 * Slides the panel out only when it is open; speedTime is the animation length in
	 * milliseconds, and 0 closes it at once.
	 */
	private void closeSelectChapterView(int speedTime){
		if (isShowAllChapter) {
			setChaterAnimation(true, speedTime);
			isShowAllChapter = false;
		}
	}

	/**
	 * Estimates the list scroll offset from the first visible child, assuming all rows share its
	 * height. For example, first visible position 2, child height 300 and top -50 give 50 + 600 =
	 * 650. Returns 0 when the list has no children, and also installs the touch blocker.
	 */
	@SuppressWarnings("deprecation")
	public int getScrollY() {
		ListView lv = null;
		int height = 0;
		lv = (ListView) ((ListBrowserActivity) mCallerActivity).getAbsListView();
		lv.setOnTouchListener(onTouchListener);
		View c = lv.getChildAt(0);
		if (c == null) {
			return 0;
		}
		int firstVisiblePosition = lv.getFirstVisiblePosition();
		int top = c.getTop();
		height = -top + firstVisiblePosition * c.getHeight();
		return height;
	}

	/**
	 * Runs after the slide-out: hides the panel, destroys the chapter activity and unblocks list
	 * scrolling.
	 */
	Animation.AnimationListener animationListener = new Animation.AnimationListener() {

		@Override
		public void onAnimationEnd(Animation animation) {
			if (mChapterViewGroup != null) {
				mChapterViewGroup.setVisibility(View.GONE);
			}
			if (!TextUtils.isEmpty(detailChapterTag)) {
				finishLocalActivity(detailChapterTag);
			}
			isScrolly = true;
		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}

		@Override
		public void onAnimationStart(Animation animation) {

		}

	};

	/**
	 * With reverse false the panel slides in from one full width to the right; with reverse true
	 * it slides out to the right and the end listener tears it down. fillAfter keeps the panel at
	 * its final position once the animation ends.
	 */
	private void setChaterAnimation(boolean reverse, int duration) {
		Animation translateAnimation;
		if (!reverse) {
			translateAnimation = new TranslateAnimation(
					TranslateAnimation.RELATIVE_TO_SELF, 1f,
					TranslateAnimation.RELATIVE_TO_SELF, 0f,
					TranslateAnimation.RELATIVE_TO_SELF, 0f,
					TranslateAnimation.RELATIVE_TO_SELF, 0f);
		} else {
			translateAnimation = new TranslateAnimation(
					TranslateAnimation.RELATIVE_TO_SELF, 0f,
					TranslateAnimation.RELATIVE_TO_SELF, 1f,
					TranslateAnimation.RELATIVE_TO_SELF, 0f,
					TranslateAnimation.RELATIVE_TO_SELF, 0f);
			translateAnimation.setAnimationListener(animationListener);
		}
		translateAnimation.setDuration(duration);
		translateAnimation.setFillAfter(true);
		if (mChapterViewGroup != null) {
			mChapterViewGroup.startAnimation(translateAnimation);
		}
	}

	/**
	 * Starts the chapter list inside the group's LocalActivityManager and returns its window's
	 * root view, detached from any parent so the caller can add it. Any earlier chapter activity
	 * is destroyed first, and the id is always this class name, so at most one chapter activity is
	 * kept at a time. Returns null when the activity gives no window view.
	 */
	public View toViewInActivityUI(Intent intent) {
		if (!TextUtils.isEmpty(detailChapterTag)) {
			finishLocalActivity(detailChapterTag);
		}
		detailChapterTag = this.getClass().getName();
		View view = null;
		LocalActivityManager localActivityManager = null;
		localActivityManager = ((FrameActivityGroup) mCallerActivity)
				.getLocalActivityManager();
		Window window = localActivityManager.startActivity(detailChapterTag, intent);
		if (window != null) {
			view = window.getDecorView();
		}
		if (view == null) {
			return view;
		}
		Activity localActivity = localActivityManager.getCurrentActivity();
		if (mChildActivities == null) {
			mChildActivities = new ArrayList<>();
		}
		if (mChildActivityTags == null) {
			mChildActivityTags = new HashMap<>();
		}
		// The same activity is not listed twice, while its tag entry is always overwritten.
		if (!mChildActivities.contains(localActivity)) {
			mChildActivities.add(localActivity);
		}
		mChildActivityTags.put(localActivity, detailChapterTag);

		view.setVisibility(View.VISIBLE);
		view.setFocusableInTouchMode(true);
		((ViewGroup) view).setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}
		view.requestFocus();
		return view;
	}

	@SuppressWarnings("deprecation")
	private void finishLocalActivity(String keyString) {
		LocalActivityManager localActivityManager = ((FrameActivityGroup) mCallerActivity).getLocalActivityManager();
		Window window = localActivityManager.destroyActivity(keyString, true);
		if(window != null){
			View view = window.getDecorView();
			if (view != null) {
				ViewParent parent = view.getParent();
				if (parent != null && parent instanceof ViewGroup) {
					((ViewGroup) parent).removeView(view);
				}
			}
		}
		detailChapterTag = null;
	}
	
	/**
	 * Builds the launch intent for the chapter list page: a PPS URL with requestid cartoontoc_v1
	 * and the content id, loaded by CartoonDetailChapterFactory, plus the logo, watch flag, order
	 * URL and type 7 as extras.
	 */
	private Intent getLaunchIntentComicMain(Activity a,boolean isWatchMe) {
		String url = cn.zendarel.miguhui.util.UriBuilder.buildPPSUri(
				mCallerActivity,
				new BasicNameValuePair[] {
						new BasicNameValuePair(
						"requestid", "cartoontoc_v1"), 
						new BasicNameValuePair(
						"contentid",
						"" + mCartoonDetail.contentid), }).toString();
		Intent intent = ListBrowserActivity
				.getLaunchMeIntent(mCallerActivity, null, url,
						CartoonDetailChapterFactory.class.getName(), null);
		intent.putExtra("ICONURL", mCartoonDetail.logourl);
		intent.putExtra("isWatchMe", isWatchMe);
		intent.putExtra("DetailData", mCartoonDetail.orderurl);
		intent.putExtra("type", 7);
		IntentUtil.setLayoutID(intent, R.layout.act_comic_detail_chapter_list);
		return intent;
	}

	/**
	 * Switches the header out and the player view in, then rebuilds the embedded player with the
	 * given description and optional local file and title before starting playback.
	 */
	public void openCartoon(String data, Activity ac, String localFile,
			String title) {
		mController.setHeaderLayoutVisible(View.GONE);
		mController.DetermineGuide();
		mController.setPlayViewVisible(View.VISIBLE);
		Intent intent = new Intent();
		intent.putExtra("description", data);
		if(!TextUtils.isEmpty(localFile)){
			intent.putExtra("localFile", localFile);
		}
		if(!TextUtils.isEmpty(title))
			intent.putExtra("title", title);
		mController.createEmbededView(intent);
		mController.start();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = mCallerActivity.getCurrentFocus();
			if (v instanceof EditText) {
				ViewParent parent = v.getParent();
				if (parent instanceof RelativeLayout) {
					Rect r = new Rect();
					((RelativeLayout) parent).getGlobalVisibleRect(r);
					if (!r.contains((int) ev.getRawX(), (int) ev.getRawY())) {
						v.clearFocus();
						setCommentBarVisibility(View.GONE);
						return true;
					}
				}
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public void updateProgress(DownloadProgressData progress) {
		DownloadUtils.updateProgress(mCallerActivity, progress);
	}
	
	/**
	 * Page id 105 matches the id used in the share and page-leave events.
	 */
	@Override
	public UniComponentInfo getUniComponentInfo() {
		return new UniComponentInfo(105, "动画详情页", "");
	}

}
