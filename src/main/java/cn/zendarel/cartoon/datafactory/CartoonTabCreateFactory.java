/*
 * Builds a cartoon detail page from one JSON response and runs the embedded player and a sliding
 * chapter panel around it. readItems parses the detail into three list items, fills in the title,
 * logo and share icon, and on WLAN queues autoplay. It relies on views and the player controller
 * that onActivityCreate sets up. The controller calls back to show or hide the header and player
 * views and to change the title and order URL; notifyDataChange pushes those changes to the
 * chapter item and the embedded chapter activities. The chapter panel is a child activity started
 * under one tag, slid in and out, and destroyed when its slide-out ends.
 */
package cn.zendarel.cartoon.datafactory;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.media.AudioManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zendarel.cartoon.datamodule.CartoonDetail;
import cn.zendarel.cartoon.itemdata.CartoonChapterGroupListemDataV1;
import cn.zendarel.cartoon.itemdata.CartoonDetailItemV1;
import cn.zendarel.cartoon.itemdata.CartoonIntroListItemData;
import cn.zendarel.comic.datamodule.ChapterData;
import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.app.MiguApplication;
import cn.zendarel.miguhui.common.datamodule.Item;
import cn.zendarel.miguhui.common.itemdata.CommentsItemData;
import cn.zendarel.miguhui.config.ServiceAddress;
import cn.zendarel.miguhui.util.DownloadUtils;
import cn.zendarel.miguhui.util.MiguShareUtil;
import cn.zendarel.miguhui.util.Utils;
import cn.zendarel.miguhui.widget.CommentBar;
import cn.zendarel.video.activity.CartoonPlayLogicController;
import cn.zendarel.video.activity.PlayerController;
import cn.zendarel.video.activity.PlayerFactoryController;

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
import elmero.music.core.PlayLogic;
import elmero.uiframe.activity.ListBrowserActivity;
import elmero.uiframe.baseactivity.FrameActivityGroup;
import elmero.uiframe.datafactory.AbstractJsonListDataFactory;
import elmero.uiframe.datafactory.AbstractListDataFactory;
import elmero.uiframe.item.AbstractListItemData;
import elmero.uiframe.item.ListDownToBottomHintItem;
import elmero.uiframe.loader.ViewDrawableLoader;
import elmero.uiframe.proto.PageInfo;
import elmero.uiframe.proto.UniformErrorException;
import elmero.uiframe.util.FullScreenToggle;
import elmero.uiframe.util.IntentUtil;
import elmero.util.NetworkManager;
import elmero.util.ThreadUtil;
import elmero.util.UIUtil;
import elmero.util.UriBuilder;
import elmero.video.db.VideoCharpter;

public class CartoonTabCreateFactory extends AbstractJsonListDataFactory implements CommentsItemData.OnComment,
		DownloadProgressStdReceiver.UpdateProgressListener, PlayerFactoryController.DetailCallBack {
	
	/**
	 * Parsed detail for the current page, or null when parsing failed. The share listener, play
	 * button, chapter intent and setDetailData all read it.
	 */
	private CartoonDetail mCartoonDetail;
	private ViewDrawableLoader mViewDrawableLoader;
	private TextView mTitleView;
	private String mTitle;
	/**
	 * Last value passed to setHeaderLayoutVisible.
	 */
	private int headLayoutVisible = View.VISIBLE;
	private RelativeLayout logoview;
	private LinearLayout mTitleBar;
	/**
	 * Slides a view right by its own full width with no vertical movement, over 400 ms; it is
	 * built in onActivityCreate.
	 */
	private Animation mExitAnimation;
	private CommentBar mCommentBar;
	private TextView playText;
	private static boolean notShow = true;
	/**
	 * While false, onTouchListener consumes every touch on the list so it cannot scroll. It is
	 * cleared when the chapter panel opens and set again when the panel's slide-out ends.
	 */
	boolean isScrolly = true;
	private CartoonChapterGroupListemDataV1 mCartoonChapterGroup;
	private CartoonPlayLogicController mController;
	/**
	 * Guards the back key and closeSelectChapterView so the slide-out starts only once per
	 * opening.
	 */
	private boolean isShowAllChapter = false;//是否点击了查看更多
	/**
	 * Child activities started by toViewInActivityUI. notifyDataChange casts each one to
	 * ListBrowserActivity.
	 */
	private List<Activity> mChildActivities;
	private LinearLayout mChapterViewGroup;//更多选集窗口
	private Map<Activity, String> mChildActivityTags;// activity-tag
	/**
	 * Holds either null or this object's class name, which is the id of the chapter activity in
	 * the LocalActivityManager. finishLocalActivity resets it to null.
	 */
	private String detailChapterTag;//存放章节的Activity
	/**
	 * When the player's control panel asks to hide other UI, an open chapter panel is slid out
	 * with zero duration and the panel group is hidden at once, even if it was not marked open.
	 */
	private PlayerController.OnControlPannelShowListener mOnShowL = new PlayerController.OnControlPannelShowListener() {

		@Override
		public void onShow(boolean show, boolean hideOthers) {
			if (hideOthers) {
				closeSelectChapterView(0);
				if (mChapterViewGroup != null) {
					mChapterViewGroup.setVisibility(View.GONE);
				}
			}
		}
	};

	public CartoonTabCreateFactory(Activity a, Collection data) {
		super(a, data);
		// This one loader is shared by the logo image and the chapter group item.
		mViewDrawableLoader = new ViewDrawableLoader(a);
	}

	/**
	 * 获得详情数据
	 * @throws IOException 
	 */
	@Override
	public List<AbstractListItemData> readItems(JsonObjectReader r)
			throws UniformErrorException,
			IOException, Exception {
		mCartoonDetail = new CartoonDetail();
		// A parse failure is swallowed and leaves mCartoonDetail null, so the method then returns
		// an empty list instead of throwing.
		try {
			r.readObject(mCartoonDetail);
		} catch (Exception e) {
			mCartoonDetail = null;
		}
		List<AbstractListItemData> data = new ArrayList<AbstractListItemData>();
		if (mCartoonDetail != null) {
			mTitle = mCartoonDetail.contentname;
			// Falls back to the title the launching intent passed under "elmero.uiframe.titletext"
			// when the response has no content name.
			if (TextUtils.isEmpty(mTitle)) {
				mTitle = mCallerActivity.getIntent().getStringExtra("elmero.uiframe.titletext");
			}
			PlayData play = new PlayData();
			play.item = new PlayData.PlayDataItem();
			play.item.contentCode = mCartoonDetail.contentid;
			play.item.orderurl = mCartoonDetail.orderurl;
			XMLObjectWriter.writeObjectAsString(play, null, "root");
			// Items are added in display order: header detail, chapter group (with this factory as
			// its callback), then introduction.
			CartoonDetailItemV1 mCartoonDetailItem = new CartoonDetailItemV1(mCallerActivity,mCartoonDetail);
			data.add(mCartoonDetailItem);
			mCartoonChapterGroup = new CartoonChapterGroupListemDataV1(mCallerActivity, mCartoonDetail, mViewDrawableLoader, this);
			data.add(mCartoonChapterGroup);
			CartoonIntroListItemData mCartoonIntroListItemData = new CartoonIntroListItemData(mCallerActivity, mCartoonDetail);
			data.add(mCartoonIntroListItemData);
			Item item = new Item();
			item.contentid = mCartoonDetail.contentid;
			item.type = 7;
			// mCommentBar and playText are assigned in onActivityCreate, so that method must have
			// run before readItems.
			mCommentBar.setCommentType(item.contentid, "comic", true);
			List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			ServiceAddress mServiceAddress = MiguApplication.getServiceAddress(mCallerActivity);
			params.add(new BasicNameValuePair("requestid", "getcomments_v1"));
			params.add(new BasicNameValuePair("type", "comic"));
			params.add(new BasicNameValuePair("contentid", mCartoonDetail.contentid));
			UriBuilder.buildUri(mServiceAddress.getPPSBaseAddress(), params);
			// When the detail has no logo URL, the logo view is left untouched.
			if(!TextUtils.isEmpty(mCartoonDetail.logourl)){
				Utils.displayNetworkImage((ImageView) mCallerActivity.findViewById(R.id.logo), mViewDrawableLoader,
						R.drawable.migu_detail_top_red, mCartoonDetail.logourl, null);
			}
			mTitleBar = (LinearLayout)mCallerActivity.findViewById(R.id.titlebar);
			mTitleView = (TextView) mCallerActivity.findViewById(R.id.titlename);
			if (!TextUtils.isEmpty(mTitle)) {
				mTitleView.setText(mTitle);
			}
			// On WLAN the network hint is hidden and playback of the detail's order URL is queued
			// on a worker thread through ThreadUtil. On any other network the net_change_font text
			// is shown and nothing plays automatically.
			if (NetworkManager.isWLANNetwork(mCallerActivity)) {
				playText.setVisibility(View.GONE);
				if (mController != null) {
					if(mCartoonDetail != null){
						ThreadUtil.queueWork(new Runnable() {
							
							@Override
							public void run() {
								mController.startAutoPlay(mCartoonDetail.orderurl);
							}
						});
					}
				}
			} else {
				playText.setText(R.string.net_change_font);
				playText.setVisibility(View.VISIBLE);
			}
			
			//分享
			if (mCartoonDetail.shareinfo != null) {
				final View vShare = mCallerActivity.findViewById(R.id.shareicon);
				if(vShare != null){
					// An empty share description is replaced by the share_desc string before
					// either listener can use it.
					if (Utils.isEmpty(mCartoonDetail.shareinfo.desc)) {
						mCartoonDetail.shareinfo.desc = mCallerActivity.getResources().getString(R.string.share_desc);
					}
					// The same listener is set on the player controller and on the share icon, so
					// both entry points share the same content.
					mController.setShareListener(shareListener);
					vShare.setOnClickListener(shareListener);
					// The visibility change is posted with runOnUiThread so it runs on the UI
					// thread whichever thread calls readItems.
					mCallerActivity.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							vShare.setVisibility(View.VISIBLE);
						}
					});
				}

			}
		}
		// The list holds three items when parsing succeeded and is empty otherwise.
		return data;
	}
	
	/**
	 * 插件调用的时候调用的方法
	 */
	public void setPluginPlayListData(ChapterData[] chapterList){
		// Copies each ChapterData field by field into a VideoCharpter at the same index and hands
		// the array to the controller. For example, three chapters fill indices 0 to 2. Nothing
		// happens if the controller does not exist yet or the list is null or empty.
		if(mController != null){
			if(chapterList != null && chapterList.length > 0){
				VideoCharpter[] mList =new VideoCharpter[chapterList.length];
				int index = 0;
				for (ChapterData mChapter : chapterList) {
					mList[index] = new VideoCharpter();
					mList[index].charpterid = mChapter.charpterid;
					mList[index].contentId = mChapter.contentid;
					mList[index].charptername = mChapter.charptername;
					mList[index].downloading = mChapter.downloading;
					mList[index].downloadState = mChapter.downloadstate;
					mList[index].downloadTag = mChapter.downloadtag;
					mList[index].downurl = mChapter.downurl;
					mList[index].isNew = mChapter.isnew;
					mList[index].isSelect = mChapter.isselect;
					mList[index].orderurl = mChapter.orderurl;
					mList[index].percent = mChapter.percent;
					mList[index].pluginName = mChapter.pluginname;
					mList[index].resourceType = mChapter.resourcetype;
					mList[index].size = mChapter.size;
					mList[index].type = mChapter.type;
					mList[index].xmlData = mChapter.xmldata;
					index++;
				}
				mController.setChapterList(mList);
			}
		}
	}

	@Override
	public PageInfo getPageInfo() {
		return null;
	}

	@Override
	public void onActivityCreate(Bundle savedInstanceState) {
		super.onActivityCreate(savedInstanceState);
		// ADJUST_RESIZE makes the window resize, rather than pan, when the soft keyboard opens for
		// the comment bar.
		mCallerActivity.getWindow().setSoftInputMode(android.view.WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		mCallerActivity.findViewById(android.R.id.list).setVerticalScrollBarEnabled(false);
		// The views looked up here are used later by readItems, setHeaderLayoutVisible and
		// onKeyDown, which is why this method must run first.
		logoview = (RelativeLayout)mCallerActivity.findViewById(R.id.logobar);
		playText = (TextView)mCallerActivity.findViewById(R.id.text);
		mCallerActivity.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setCommentBarVisibility(View.GONE);
				mCallerActivity.finish();
			}
		});
		// Creates the controller and the embedded player view before readItems can ask the
		// controller to autoplay.
		addPlayView();
		// Translates from 0 to 1 times the view's own width on X, and stays at 0 on Y.
		mExitAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
				0f, Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF,
				0f, Animation.RELATIVE_TO_SELF, 0f);
		mExitAnimation.setDuration(400);
		mCommentBar = (CommentBar) mCallerActivity.findViewById(R.id.comment_bar);
		mCommentBar.clearFocus();
	}
	@Override
	public void onActivityDestroy() {
		super.onActivityDestroy();
		if (mController != null) {
			mController.onActivityDestroy(mCallerActivity);
		}
	}
	
	@Override
	public void onActivityResume() {
		// Calls clearFloatWindonView on the shared PlayLogic instance, resumes the controller,
		// then restores download progress from the database.
		PlayLogic.getInstance(mCallerActivity.getApplicationContext()).clearFloatWindonView();
		if (mController != null) {
			mController.onActivityResume(mCallerActivity);
		}
		DownloadUtils.restoreDownloadProgressFromDB(mCallerActivity);
	}
	
	@Override
	public void setHeaderLayoutVisible(final int visible) {
		// The value is stored at once, while the view change is posted to the UI thread.
		headLayoutVisible = visible;
		mCallerActivity.runOnUiThread(new Runnable(){
			@Override
			public void run() {
				if (logoview != null) {
					// Any value other than VISIBLE, including INVISIBLE, hides both the logo bar
					// and the title bar with GONE.
					if (visible == View.VISIBLE) {
						logoview.setVisibility(View.VISIBLE);
						mTitleBar.setVisibility(View.VISIBLE);
					} else {
						logoview.setVisibility(View.GONE);
						mTitleBar.setVisibility(View.GONE);
					}
				}
			}});
	}

	@Override
	public void setPlayViewVisible(final int visible) {
		mCallerActivity.runOnUiThread(new Runnable(){
			@Override
			public void run() {
				// Assumes the controller exists, which addPlayView ensures during
				// onActivityCreate.
				mController.getPlayView().setVisibility(visible);
			}
		});
	}
	
	/**
	 * 播放器
	 */
	private void addPlayView() {
		// A controller created earlier by getCartoonController is reused here without calling its
		// onActivityCreate and without replacing its back listener.
		if (mController == null) {
			mController = new CartoonPlayLogicController(mCallerActivity);
			mController.onActivityCreate(mCallerActivity);
			mController.setDetailCallBack(this);
			mController.setBackPressListener(new PlayerController.OnBackPressListener(){
				@Override
				public void onBack() {
					setCommentBarVisibility(View.GONE);
					mCallerActivity.finish();
				}});
		}
			mController.setOnPannelShowListener(mOnShowL);
		Intent intent = new Intent();
		// The first embedded view gets an empty description; openCartoon later builds one with the
		// real play parameters.
		intent.putExtra("description", "");
		RelativeLayout parent = (RelativeLayout) mCallerActivity.findViewById(R.id.cartoonplayer);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, UIUtil.dip2px(mCallerActivity, 240.0F));
		// Taps before the detail has loaded are ignored. Otherwise the content code, order URL and
		// name are written as XML under a "root" element and passed to openCartoon.
		mCallerActivity.findViewById(R.id.play).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mCartoonDetail != null) {
					PlayData data = new PlayData();
					data.item = new PlayData.PlayDataItem();
					data.item.contentCode = mCartoonDetail.contentid;
					data.item.orderurl = mCartoonDetail.orderurl;
					data.item.name = mCartoonDetail.contentname;
					String param = XMLObjectWriter.writeObjectAsString(data, null, "root");
					openCartoon(param, mCallerActivity, null, mCartoonDetail.contentname);
				}
			}});
		
		View videoView = mController.createEmbededView(intent);
		// Starts hidden; openCartoon shows it through setPlayViewVisible.
		videoView.setVisibility(View.GONE);

		// On completion the watch-now button returns to the play label, the header reappears and
		// the player hides. onPausePlay shows the pause label while playing and the play label
		// otherwise.
		mController.setOnCompletionListener(new PlayerController.OnMMCompletionListener() {

			@Override
			public void OnCompletion(PlayerController controller) {
				Button btn = (Button) mCallerActivity.findViewById(R.id.watchnow);
				if (btn != null) {
					btn.setText(R.string.player_button_play);
				}
				setHeaderLayoutVisible(View.VISIBLE);
				setPlayViewVisible(View.GONE);
			}

			@Override
			public void onPausePlay(boolean isplay) {
				Button btn = (Button) mCallerActivity.findViewById(R.id.watchnow);
				if (btn != null) {
					if(isplay){
						btn.setText(R.string.player_button_pause);
					}else{
						btn.setText(R.string.player_button_play);
					}
				}
				
			}
		});

		// Removing first stops addView from failing when videoView is already a child of this
		// parent.
		parent.removeViewInLayout(videoView);
		parent.addView(videoView, params);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed in priority order: an open comment bar is hidden first, then an open
		// chapter panel is slid out, then full screen is handed to changeOrientation. Otherwise
		// the key goes to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mCommentBar.getVisibility() == View.VISIBLE) {
				setCommentBarVisibility(View.GONE);
				return true;
			} else if (isShowAllChapter ) {//点击了查看更多
				setChaterAnimation(true, 400);
				isShowAllChapter = false;
				return true;
			} else if (FullScreenToggle.isFull(mCallerActivity)) {
				mController.changeOrientation(-1);
				return true;
			}
		} else if(keyCode == KeyEvent.KEYCODE_VOLUME_UP){
			// Volume keys change the music stream, with the system volume UI, only while the
			// player view is visible. Otherwise they fall through to the default handling.
			if(mController != null){
				View playView = mController.getPlayView();
				if(playView != null && playView.getVisibility() == View.VISIBLE){
					AudioManager audioManager = (AudioManager)mCallerActivity.getSystemService(Context.AUDIO_SERVICE);
					audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
					return true;
				}
			}
		} else if(keyCode == KeyEvent.KEYCODE_VOLUME_DOWN){
			if(mController != null){
				View playView = mController.getPlayView();
				if(playView != null && playView.getVisibility() == View.VISIBLE){
					AudioManager audioManager = (AudioManager)mCallerActivity.getSystemService(Context.AUDIO_SERVICE);
					audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
					return true;
				}
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
	public CartoonPlayLogicController getCartoonController() {
		// Creates the controller lazily for callers that need it before onActivityCreate. Unlike
		// addPlayView, it neither calls the controller's onActivityCreate nor builds its embedded
		// view.
		if (mController == null) {
			mController = new CartoonPlayLogicController(mCallerActivity);
			mController.setDetailCallBack(this);
			// Installs the back listener only if the new controller has none.
			if(mController.getBackPressListener() == null){
				mController.setBackPressListener(new PlayerController.OnBackPressListener(){
					@Override
					public void onBack() {
						setCommentBarVisibility(View.GONE);
						mCallerActivity.finish();
					}});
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
	}
	
	public String getTitle() {
		return mTitle;
	}

	@Override
	public CartoonDetail getDetailData() {
		return mCartoonDetail;
	}

	public void setTitleText(String title) {
		if (mTitleView != null) {
			mTitleView.setText(title);
		}
	}

	@Override
	public void setDetailData(String title, String param) {
		if (mCartoonDetail != null) {
			mCartoonDetail.contentname = title;
			setTitleText(title);
			mCartoonDetail.orderurl = param;
			notifyDataChange();
		}
	}
	private void setCommentBarVisibility(int visibility){
		mCommentBar.setVisibility(visibility);
	}

	/**
	 * 更新章节列表
	 * 
	 */
	private void notifyDataChange() {
		if (mCartoonChapterGroup != null) {
			mCartoonChapterGroup.notifyDataChange();
		}
		// Each child activity is treated as a ListBrowserActivity. Only those whose factory is a
		// CartoonDetailChapterFactory receive the new order URL.
		if (mChildActivities != null && mChildActivities.size() > 0) {
			for (int i = 0; i < mChildActivities.size(); i++) {
				ListBrowserActivity activity = (ListBrowserActivity)mChildActivities.get(i);
				AbstractListDataFactory childallFactory = activity.getListDataFactory();
				if (CartoonDetailChapterFactory.class.isInstance(childallFactory)) {
					((CartoonDetailChapterFactory) childallFactory).setDetaiValue(mCartoonDetail.orderurl);
				}
			}
		}

	}
	
	@Override
	public void onCommentClick() {
		setCommentBarVisibility(View.VISIBLE);
	}
	/**添加更多选集的page*/
	public void loadChapterResultUI(boolean isWatchMe) {
		// Locks list scrolling first. The lock takes effect only on a list that getScrollY has
		// already given onTouchListener.
		isScrolly = false;
		mChapterViewGroup = (LinearLayout) mCallerActivity.findViewById(R.id.chapter_viewgroup_linear);
		if(mChapterViewGroup != null){
			mChapterViewGroup.setVisibility(View.VISIBLE);
		}
		// toViewInActivityUI destroys any earlier chapter activity before starting the new one.
		Intent playIntent = getLaunchIntentComicMain(mCallerActivity,isWatchMe);
		View v = toViewInActivityUI(playIntent);
		ImageButton closeBtn=(ImageButton) v.findViewById(R.id.chapter_container_close);
		if(mCallerActivity.findViewById(R.id.cartoonplayer)!= null && mChapterViewGroup != null){
			// The panel fills the space from the bottom of the player to the bottom of the
			// display. For example, a 1920 px display with a 720 px player gives a 1200 px panel
			// placed at y = 720.
			int y = mCallerActivity.findViewById(R.id.cartoonplayer).getHeight();
			int heigth = mCallerActivity.getWindowManager().getDefaultDisplay().getHeight() - y;
			android.widget.FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, heigth);
			mChapterViewGroup.addView(v, params);
			mChapterViewGroup.setY(y);
			// Slides in from the right over 400 ms. Marking it shown lets the back key and the
			// close button slide it out again.
			setChaterAnimation(false, 400);
			isShowAllChapter = true;
			if(closeBtn != null){
				closeBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						closeSelectChapterView(400);
					}
				});
			}
		}
	}
	
	private void closeSelectChapterView(int durationTime) {
		// Acts only while the panel is open, so repeated calls do not restart the slide-out. A
		// duration of 0 closes it instantly, yet onAnimationEnd still hides and destroys it.
		if (isShowAllChapter) {
			setChaterAnimation(true,durationTime);
			isShowAllChapter = false;
		}
	}

	/**
	 * Estimates how far the list has scrolled, assuming equal row heights: the first child's
	 * negated top plus its height times the first visible position. For example, position 2,
	 * height 300 and top -50 give 50 + 600 = 650. The touch listener is also installed on every
	 * call.
	 */
	public int getScrollY() {
		int titleHeight = 0;
		ListView abslv = (ListView) ((ListBrowserActivity) mCallerActivity).getAbsListView();
		abslv.setOnTouchListener(onTouchListener);

		View firstChild = abslv.getChildAt(0);
		// An empty list reports zero scroll.
		if (firstChild == null)
			return 0;
		
		int firstVisiblePosition = abslv.getFirstVisiblePosition();
		int skippedChildrenHeight = firstChild.getTop();

		titleHeight = -skippedChildrenHeight;
		if (firstVisiblePosition > 0) {
			titleHeight += firstVisiblePosition * firstChild.getHeight();
		}
		return titleHeight;
	}
	
	View.OnClickListener shareListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Attached only in readItems after shareinfo was found non-null.
			MiguShareUtil.shareContent(mCallerActivity, mCartoonDetail.shareinfo, mCartoonDetail.contentid, "comic");
		}
	}
	;
	
	View.OnTouchListener onTouchListener = new View.OnTouchListener() {
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Returning true consumes the touch, so the list cannot scroll while the chapter panel
			// is open.
			if(isScrolly){
				return false;
			}
			return true;
		}
	};

	/**
	 * 切换动画
	 */
	private void setChaterAnimation(boolean down,int time){
		Animation animation;
		// Sliding in (down false) moves the panel from one width to the right back into place.
		// Sliding out moves it right by its width, and the listener then hides it and destroys its
		// activity.
		if(!down){
			animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF,1,
					Animation.RELATIVE_TO_SELF,0,Animation.RELATIVE_TO_SELF,0, Animation.RELATIVE_TO_SELF, 0);
		}else{
			animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, 
					Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
			animation.setAnimationListener(animationListener);
		}
        animation.setDuration(time);
        // Fill-after keeps the final offset applied once the animation stops, so a slid-out panel
        // stays off screen until it is hidden.
        animation.setFillAfter(true);
        if(mChapterViewGroup != null ){
        	mChapterViewGroup.startAnimation(animation);
        }
	}
	
	Animation.AnimationListener animationListener = new Animation.AnimationListener() {
		
		@Override
		public void onAnimationStart(Animation animation) {
			
		}
		
		@Override
		public void onAnimationRepeat(Animation animation) {
			
		}
		
		@Override
		public void onAnimationEnd(Animation animation) {
			// Runs only after a slide-out: it hides the panel, destroys the chapter activity if
			// one is live, and re-enables list touches.
			if (mChapterViewGroup != null) {
				mChapterViewGroup.setVisibility(View.GONE);
			}
			if(!TextUtils.isEmpty(detailChapterTag)){
				finishLocalActivity(detailChapterTag);
			}
			isScrolly = true;
		}
	};

	/**
	 * 将内嵌的实现类加载到页面中
	 */
	public View toViewInActivityUI(Intent playIntent) {
		// At most one chapter activity exists at a time: the previous one is destroyed so
		// startActivity below gets an id with no live activity.
		if(!TextUtils.isEmpty(detailChapterTag)){
			finishLocalActivity(detailChapterTag);
		}
		detailChapterTag = this.getClass().getName();
		LocalActivityManager manager = ((FrameActivityGroup) mCallerActivity).getLocalActivityManager();
		Window w = manager.startActivity(detailChapterTag, playIntent);
		View rtn = null;
		// Returns null when the LocalActivityManager gives back no window.
		if (w != null) {
			rtn = w.getDecorView();
		}

		if (rtn != null) {
			// getCurrentActivity is the one just started under detailChapterTag. It is recorded in
			// the list once and mapped to its tag.
			Activity activity = manager.getCurrentActivity();
			if (mChildActivities == null) {
				mChildActivities = new ArrayList<Activity>();
			}
			if (mChildActivityTags == null) {
				mChildActivityTags = new HashMap<Activity, String>();
			}
			if (!mChildActivities.contains(activity)) {
				mChildActivities.add(activity);
			}
			mChildActivityTags.put(activity, detailChapterTag);
			rtn.setVisibility(View.VISIBLE);
			// These focus settings let the embedded chapter list and its descendants take focus
			// and key events.
			rtn.setFocusableInTouchMode(true);
			((ViewGroup) rtn).setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
			// The decor view is detached from any current parent so the caller's addView does not
			// fail.
			final ViewGroup parent = (ViewGroup) rtn.getParent();
			if (parent != null) {
				parent.removeView(rtn);
			}
			rtn.requestFocus();
		}
		return rtn;
	}
	/**
	 * 取章节列表的LaunchIntent
	 */
	private Intent getLaunchIntentComicMain(Activity fix ,boolean isWatchMe) {

		// Requests the table of contents (cartoontoc_v1) for this content id and opens it in
		// ListBrowserActivity with CartoonDetailChapterFactory and the chapter layout. The extras
		// carry the logo URL, isWatchMe, the current order URL as "DetailData" and type 7.
		String url = cn.zendarel.miguhui.util.UriBuilder.buildPPSUri(
				mCallerActivity,
				new BasicNameValuePair[]{new BasicNameValuePair("requestid", "cartoontoc_v1"),
						new BasicNameValuePair("contentid",mCartoonDetail.contentid + "")}).toString();

		Intent intent = ListBrowserActivity.getLaunchMeIntent(
				mCallerActivity, null, url, CartoonDetailChapterFactory.class.getName(),
				null);
		intent.putExtra("ICONURL", mCartoonDetail.logourl);
		intent.putExtra("isWatchMe", isWatchMe);
		intent.putExtra("DetailData", mCartoonDetail.orderurl);
		intent.putExtra("type", 7);
		IntentUtil.setLayoutID(intent, R.layout.act_comic_detail_chapter_list);

		return intent;
	}
	
	/**
	 * 打开播放器
	 */
	public void openCartoon(String param, Activity activity, String localFile, String name) {

		// Hides the header and shows the player view, both posted to the UI thread, then rebuilds
		// the embedded view with param as its description and starts playback.
		setHeaderLayoutVisible(View.GONE);
		setPlayViewVisible(View.VISIBLE);
		Intent intent = new Intent();
		intent.putExtra("description", param);
		// The local file and title extras are added only when non-empty.
		if(!TextUtils.isEmpty(localFile))
			intent.putExtra("localFile", localFile);
		if(!TextUtils.isEmpty(name))
			intent.putExtra("title", name);
		mController.createEmbededView(intent);
		mController.start();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event){
		// On each touch-down outside the focused EditText's on-screen rectangle, focus is cleared
		// and the keyboard hidden. Raw coordinates and the global rect are both in screen space.
		// The event is always passed on to super afterwards.
		if(event.getAction() == MotionEvent.ACTION_DOWN){
			View v = mCallerActivity.getCurrentFocus();
			if(v instanceof EditText){
				Rect outRect = new Rect();
				v.getGlobalVisibleRect(outRect);
				if(!outRect.contains((int)event.getRawX(), (int)event.getRawY())){
					v.clearFocus();
					InputMethodManager imm = (InputMethodManager)mCallerActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(),0);
				}
			}
		}
		return super.dispatchTouchEvent(event);
	}

	@Override
	public ListDownToBottomHintItem createBottomHint() {
		return null;
	}

	@Override
	public void updateProgress(DownloadProgressData progressData) {
		// Forwards each download progress update, along with the host activity, to DownloadUtils.
		DownloadUtils.updateProgress(mCallerActivity, progressData);
	}

	private void finishLocalActivity(String tag) {
		FrameActivityGroup mParentActivity = (FrameActivityGroup)mCallerActivity;
		// Destroys and finishes the activity under this tag, then removes its decor view from
		// whatever ViewGroup holds it so it leaves the panel.
		Window window = mParentActivity.getLocalActivityManager().destroyActivity(tag, true);
		if(window != null){
			View rtn=window.getDecorView();
			if(rtn != null){
				ViewParent parent = rtn.getParent();
				if(parent != null && parent instanceof ViewGroup){
					((ViewGroup)parent).removeView(rtn);
				}
			}
		}
		// The tag is cleared even when no window came back, so later calls do not destroy it
		// again.
		detailChapterTag = null;
	}
}
