/*
 * Builds the list for a live-channel detail page from a JSON response and drives the embedded
 * player above it. onActivityCreate runs first: it creates the player controller through
 * addPlayView, reads the program and tab from the intent, marks a finished program as a replay,
 * and creates the header item with ids from the "url" extra. readItems then parses the response
 * into mVideoData, stores a serialized PlayData in its xmldata, builds the header, spacer,
 * program-guide and floating music items, and starts playback when the data is not from cache.
 * Player callbacks (play, setDetailData, setDetailXmlData) and lifecycle, key and touch events
 * then read and update the shared mVideoData, mTitle and header item.
 */
package cn.zendarel.live.datafactory;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import cn.zendarel.live.datamodule.LiveController;
import cn.zendarel.live.datamodule.LiveSubCategory;
import cn.zendarel.live.datamodule.ProgramItem;
import cn.zendarel.live.itemdata.LiveDetailItemData;
import cn.zendarel.live.itemdata.ProgramGuidesItem;
import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.collect.util.CollectDelUtilPair;
import cn.zendarel.miguhui.common.datamodule.Item;
import cn.zendarel.miguhui.history.util.HistoryDBUtil;
import cn.zendarel.miguhui.home.itemdata.SpaceItem;
import cn.zendarel.miguhui.share.MiguShareUtil;
import cn.zendarel.miguhui.statistics.MiguEvent;
import cn.zendarel.miguhui.util.IntentUtil;
import cn.zendarel.miguhui.util.Utils;
import cn.zendarel.music.itemdata.MusicFloatBottomItem;
import cn.zendarel.video.activity.LivePlayLogicController;
import cn.zendarel.video.activity.PlayerController;
import cn.zendarel.video.activity.PlayerFactoryController;
import cn.zendarel.video.datamodule.PlayerInfo;
import cn.zendarel.video.datamodule.WimoInfo;
import cn.zendarel.video.itemdata.VideoDetailItemDataBean;

import com.android.json.stream.JsonObjectReader;
import com.android.xml.stream.XMLObjectReader;
import com.android.xml.stream.XMLObjectWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import elmero.music.core.PlayLogic;
import elmero.uiframe.activity.ListBrowserActivity;
import elmero.uiframe.datafactory.AbstractJsonListDataFactory;
import elmero.uiframe.item.AbstractListItemData;
import elmero.uiframe.item.ListDownToBottomHintItem;
import elmero.uiframe.proto.PageInfo;
import elmero.uiframe.proto.UniComponentInfo;
import elmero.uiframe.proto.UniformErrorException;
import elmero.uiframe.util.FullScreenToggle;
import elmero.util.UIUtil;
import elmero.video.data.PlayData;
import elmero.video.db.VideoCharpter;
import elmero.video.db.VideoData;

/**
 * Implements the player's detail callback, so the controller can read the current detail data and
 * push title, URL and XML changes back into it.
 */
public class LiveDetailDataFactory extends AbstractJsonListDataFactory implements PlayerFactoryController.DetailCallBack {
    /**
     * Tab index from the "tab" intent extra, 0 by default, handed to the program-guide item.
     */
    private int mIntilalTabPosition;
    /**
     * Header item created in onActivityCreate with no data; readItems only adds it to the list
     * when it exists, so onActivityCreate must run before parsing.
     */
    LiveDetailItemData liveDetailItemData;
    /**
     * 是否是来自于缓存数据
     **/
    private boolean isFromCache;
    /**
     * Page title, taken from the parsed content name or from the "elmero.uiframe.titletext" extra
     * when that name is empty.
     */
    private String mTitle;
    /**
     * Player controller, created lazily by addPlayView or getVideoController; readItems calls it
     * without a null check, so it must exist before parsing.
     */
    private LivePlayLogicController mController;
    /**
     * Parsed detail of the current content; null before parsing or when parsing failed.
     */
    private VideoDetailItemDataBean mVideoData;
    private ProgramGuidesItem mProgramItem;
    /**
     * Program passed in the intent; together with its play times it decides the replay path in
     * readItems.
     */
    private ProgramItem mProgram;
    // 当前节目单列表的节目是否是回放
    private boolean isReview;

    public LiveDetailDataFactory(Activity context) {
        this(context, null);
    }

    public LiveDetailDataFactory(Activity context, Collection<?> data) {
        super(context, data);
    }

    @Override
    public List<AbstractListItemData> readItems(JsonObjectReader jreader, boolean isFromCache)
            throws UniformErrorException, IOException, Exception {
        // Kept so the single-argument readItems can skip autoplay when the list is rebuilt from
        // cached data.
        this.isFromCache = isFromCache;
        return super.readItems(jreader, isFromCache);
    }

    @Override
    public List<AbstractListItemData> readItems(JsonObjectReader reader) throws UniformErrorException, IOException,
            Exception {

        // The reader fills the wrapper's item field; any parse failure leaves mVideoData null and
        // the method returns an empty list.
        VideoContainer contain = new VideoContainer();
        try {
            reader.readObject(contain);
            mVideoData = contain.item;
        } catch (Exception e) {
            mVideoData = null;
        }
        PlayerInfo playerinfo = new PlayerInfo();
        WimoInfo wimoInfo = new WimoInfo();
        List<AbstractListItemData> items = new ArrayList<AbstractListItemData>();
        if (mVideoData != null) {
            // An empty content name falls back to the title passed in the intent.
            if (TextUtils.isEmpty(mVideoData.contentname)) {
                mTitle = mCallerActivity.getIntent().getStringExtra("elmero.uiframe.titletext");
            } else
                mTitle = mVideoData.contentname;
            // A missing content id is taken from the order URL's query, for example an orderurl
            // ending in "?contentid=123&x=1" gives "123".
            if (TextUtils.isEmpty(mVideoData.contentid)) {
                String url = mVideoData.orderurl;
                Uri uri = Uri.parse(url);
                mVideoData.contentid = uri.getQueryParameter("contentid");
            }

            wimoInfo.detailItemType = 4;
            playerinfo.downloadType = 7;
            // Fresh info objects are handed to the controller on every parse.
            mController.setPlayerInfo(playerinfo);
            mController.setWimoInfo(wimoInfo);
            PlayData playData = new PlayData();
            playData.item = new PlayData.PlayItem();
            playData.item.contentid = mVideoData.contentid;
            playData.item.orderurl = mVideoData.orderurl;
            // Play times are stored as strings; a type of 1 maps to isCollection 1, any other type
            // to 0.
            playData.item.starttime = String.valueOf(mVideoData.playbegintime);
            playData.item.endtime = String.valueOf(mVideoData.playendtime);
            playData.item.isCollection = mVideoData.type == 1 ? 1 : 0;
            playData.item.iconurl = mVideoData.logourl;
            playData.item.nodeid = mVideoData.programid;
            // 保存当前视频的名称
            playData.item.videoname = mVideoData.contentname;
            // This XML, with root element "root", is what play() later passes to openVideo as the
            // "description" extra; setDetailXmlData reads the same shape back.
            mVideoData.xmldata = (XMLObjectWriter.writeObjectAsString(playData, null, "root"));
            if (liveDetailItemData != null) {
                liveDetailItemData.setData(mVideoData);
                // Ids and the favorite check are set here only if either id is still empty after
                // onActivityCreate; once both are known, later parses leave them alone.
                if (contentId.equals("") || programid.equals("")) {
                    liveDetailItemData.setProgramid(mVideoData.programid);
                    liveDetailItemData.isCheckFavor(mVideoData.contentid);
                    contentId = mVideoData.contentid;
                    programid = mVideoData.programid;
                }
                liveDetailItemData.setmPauseOrResumeVideo(mPauseOrResumeVideo);
                items.add(liveDetailItemData);
            }

            // A 10-unit spacer separates the header from the program guide.
            SpaceItem space = new SpaceItem(mCallerActivity, null, 10.0F, false);
            items.add(space);
            // The guide gets the tab position and the shared controller, and a back reference to
            // this factory through setCurFactory.
            mProgramItem = new ProgramGuidesItem(mCallerActivity, mVideoData, mIntilalTabPosition, mController);
            mProgramItem.setCurFactory(this);
            items.add(mProgramItem);
            // The share button is wired only when share info exists; an empty message is replaced
            // by the default share text resource.
            if (mVideoData.shareinfo != null) {
                if (Utils.isEmpty(mVideoData.shareinfo.message)) {
                    mVideoData.shareinfo.message = mCallerActivity.getResources().getString(R.string.share_desc);
                }
                mController.setShareListener(shareListener);
            }

            // Cached data only renders the list; playback starts only from a fresh response.
            if (mController != null && mVideoData != null && !isFromCache) {
                // For a finished program the replay is started through start() with a category
                // built from the detail and the intent's program; otherwise the PlayData built
                // above is auto-played.
                if (isReview && mProgram != null) {
                    LiveSubCategory category = new LiveSubCategory();
                    category.contentid = mVideoData.contentid;
                    category.programid = mVideoData.programid;
                    category.orderurl = mVideoData.orderurl;
                    category.subname = mVideoData.contentname;
                    category.logourl = mVideoData.logourl;
                    category.isreview = isReview;
                    category.programitem = mProgram;
                    start(category);
                } else {
                    mController.startAutoPlay(playData);
                }

            }
            AbstractListItemData musicFloatBottomItem = new MusicFloatBottomItem().getMusicFloatBottomItem(mCallerActivity);
            items.add(musicFloatBottomItem);
        }
        // Component info is attached to every item, and is still called on an empty list.
        Utils.setListUniComponentInfo(items, getUniComponentInfo());

        return items;
    }

    /**
     * Handed to the header item in readItems so its collect actions can toggle playback through
     * the controller.
     */
    CollectDelUtilPair.PauseOrResumeVideo mPauseOrResumeVideo = new CollectDelUtilPair.PauseOrResumeVideo() {

        @Override
        public void onControlPauseOrResume(boolean isPause) {
            if (mController != null) {
                if (isPause) {
                    mController.resumeVideo();
                } else {
                    mController.pauseVideo();
                }
            }
        }
    };

    /**
     * Rebuilds the header's data from a newly picked category, resets isFavor to false before the
     * favorite re-check so the old state is not shown, then asks the list to redraw that item; the
     * cast needs the caller to be a ListBrowserActivity.
     */
    public void updateCollectView(LiveSubCategory category) {
        if (liveDetailItemData != null && category != null) {
            String contentid = category.contentid;
            String nodeid = category.programid;
            String contentname = category.subname;
            String url = category.orderurl;
            String logourl = category.logourl;
            VideoDetailItemDataBean video_data = new VideoDetailItemDataBean();
            video_data.contentid = contentid;
            video_data.orderurl = url;
            video_data.programid = nodeid;
            video_data.logourl = logourl;
            video_data.contentname = contentname;
            video_data.amount = category.amount;
            liveDetailItemData.setData(video_data);
            liveDetailItemData.setProgramid(nodeid);
            liveDetailItemData.isFavor = false;
            liveDetailItemData.isCheckFavor(contentid);
            ((ListBrowserActivity) mCallerActivity).notifyDataChanged(liveDetailItemData);
        }
    }

    @Override
    public PageInfo getPageInfo() {
        // No page info is supplied for this page.
        return null;
    }

    /**
     * Outside full screen a panel toggle shows the header's shortcut window, and in full screen it
     * dismisses it, whatever the show flag says.
     */
    private PlayerController.OnControlPannelShowListener mOnShowL = new PlayerController.OnControlPannelShowListener() {
        @Override
        public void onShow(boolean show, boolean isFullScreen) {
            if (!isFullScreen) {
                if (liveDetailItemData != null) {
                    liveDetailItemData.showShortcutWindow();
                }
            } else {
                if (liveDetailItemData != null) {
                    liveDetailItemData.dismissShortcutWindow();
                }
            }

        }

    };

    /**
     * Wrapper the JSON reader fills; the response's "item" object lands in the item field.
     */
    public class VideoContainer {
        public VideoDetailItemDataBean item;
    }

    @Override
    public void onActivityCreate(Bundle savedInstanceState) {
        super.onActivityCreate(savedInstanceState);
        if (mCallerActivity instanceof ListBrowserActivity) {
            ((ListBrowserActivity) mCallerActivity).getListView().setFastScrollEnabled(false);
            ((ListBrowserActivity) mCallerActivity).getListView().setVerticalScrollBarEnabled(false);
        }
        // Registers this factory with the live controller singleton; onActivityDestroy removes it
        // again.
        LiveController.getInstance().setCurrentLiveDetailFactory(this);
        // Creates the player before any parsing, since readItems uses mController directly.
        addPlayView();
        Intent intent = mCallerActivity.getIntent();
        if (intent != null) {
            mProgram = intent.getParcelableExtra("program");
            if (mProgram == null) {
                mProgram = IntentUtil.getProgramItem(intent, true);
            }
            // A program counts as a replay only when both play times are positive and the current
            // time in milliseconds is past its end time.
            if (mProgram != null && (mProgram.playbegintime > 0)
                    && (mProgram.playendtime > 0)
                    && System.currentTimeMillis() > mProgram.playendtime) {
                isReview = true;
            }
            mIntilalTabPosition = intent.getIntExtra("tab", 0);
        }

        // Content and program ids come from the "url" extra; when both are non-empty the favorite
        // check runs here and readItems skips its own.
        String url = mCallerActivity.getIntent().getExtras().getString("url", "");
        contentId = Utils.getQueryParameter(Uri.parse(url), "contentid");
        programid = Utils.getQueryParameter(Uri.parse(url), "programid");
        // The header starts with no data and is filled by readItems or updateCollectView.
        liveDetailItemData = new LiveDetailItemData(mCallerActivity, null);
        if(!contentId.equals("") && !programid.equals("")){
            liveDetailItemData.setProgramid(programid);
            liveDetailItemData.isCheckFavor(contentId);
        }
    }

    @Override
    public void onActivityResume() {
        super.onActivityResume();
        // Clears the floating window view of the music core each time the page comes back to the
        // front.
        PlayLogic.getInstance(mCallerActivity.getApplicationContext()).clearFloatWindonView();
        if (mController != null) {
            mController.onActivityResume(mCallerActivity);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 1 resumes the video; other results are ignored.
        if (mController != null && requestCode == 1) {
            mController.resumeVideo();
        }
    }

    @Override
    public void onActivityDestroy() {
        // The controller is torn down first, then this factory is unregistered, history is
        // reported and the header and guide items release their resources.
        super.onActivityDestroy();
        if (mController != null) {
            mController.onActivityDestroy(mCallerActivity);
        }
        LiveController.getInstance().removeCurrentLiveController();
        HistoryDBUtil.reportUnloadHistoryRecord(mCallerActivity);
        if (liveDetailItemData != null) {
            liveDetailItemData.onActivityDestroy();
        }
        if (mProgramItem != null) {
            mProgramItem.onDestroy();
        }
    }

    /**
     * Both ids start empty so the equality checks in readItems and onActivityCreate have a value
     * to compare.
     */
    String contentId = "";
    String programid = "";
    /**
     * Hides the header, shows the play view and builds an intent whose "description" is the XML
     * play data; the program id, local file and title extras are added only when non-empty, and
     * start runs after the embedded view is made from that intent.
     */
    public void openVideo(String data , Activity ac , String localFile , String openType , String nodeid) {
        mController.setHeaderLayoutVisible(View.GONE);
        mController.setPlayViewVisible(View.VISIBLE);
        Intent intent = new Intent();

        intent.putExtra("description" , data);
        if(!TextUtils.isEmpty(nodeid)){
            intent.putExtra("programid" , nodeid);
        }
        if (!TextUtils.isEmpty(localFile)) {
            intent.putExtra("localFile" , localFile);
        }
        if(!TextUtils.isEmpty(openType)){
            intent.putExtra("title",openType);
        }

        mController.createEmbededView(intent);
        mController.start();
    }


    /**
     * Creates and sets up the controller only once, with back press finishing the activity and
     * this factory as detail callback; the panel listener and the embedded view are set on every
     * call.
     */
    private void addPlayView() {
        if (mController == null) {
            mController = new LivePlayLogicController(mCallerActivity);
            mController.setBackPressListener(new PlayerController.OnBackPressListener() {
                @Override
                public void onBack() {
                    mCallerActivity.finish();
                }
            });
            mController.onActivityCreate(mCallerActivity);
            mController.setDetailCallBack(this);
        }
        mController.setOnPannelShowListener(mOnShowL);
        Intent intent = new Intent();
        // The first embedded view is created with an empty description, before any content is
        // known.
        intent.putExtra("description", "");
        RelativeLayout videoplayer = (RelativeLayout) mCallerActivity
                .findViewById(R.id.videoplayer);
        // The player fills the container's width at a fixed height of 240 dp.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, UIUtil
                .dip2px(mCallerActivity, 240.0F));
        View videoView = mController.createEmbededView(intent);
        // On completion the watch button reverts to the play label and the header shows again; on
        // pause or resume the label follows the play state, true giving the pause label.
        mController.setOnCompletionListener(new PlayerController.OnMMCompletionListener() {
            @Override
            public void OnCompletion(PlayerController playerController) {
                Button watchnow = (Button) mCallerActivity
                        .findViewById(R.id.watchnow);
                if (watchnow != null) {
                    watchnow.setText(R.string.player_button_play);
                }
                mController.setHeaderLayoutVisible(View.VISIBLE);
            }

            @Override
            public void onPausePlay(boolean playState) {
                Button watchnow = (Button) mCallerActivity.findViewById(R.id.watchnow);
                if (watchnow != null) {
                    if (playState) {
                        watchnow.setText(R.string.player_button_pause);
                } else {
                        watchnow.setText(R.string.player_button_play);
                    }
                }
            }
        });
        // addView throws if the view already has a parent, so it is first removed from this
        // container in case it was added before.
        videoplayer.removeViewInLayout(videoView);
        videoplayer.addView(videoView, params);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first closes an open chapter panel, then leaves full screen, and only otherwise
        // falls through to the default handling; volume keys are taken here only while the play
        // view is visible.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (mCallerActivity != null) {
                    View chaptercontainer = mCallerActivity
                            .findViewById(R.id.chaptercontainer);
                    if (chaptercontainer != null
                            && chaptercontainer.getVisibility() == View.VISIBLE) {
                        // The panel slides right by its own width over 400 ms as it is hidden.
                        TranslateAnimation slideOut = new TranslateAnimation(
                                Animation.RELATIVE_TO_SELF, 0.0f,
                                Animation.RELATIVE_TO_SELF, 1.0f,
                                Animation.RELATIVE_TO_SELF, 0.0f,
                                Animation.RELATIVE_TO_SELF, 0.0f);
                        slideOut.setDuration(400);
                        chaptercontainer.startAnimation(slideOut);
                        chaptercontainer.setVisibility(View.GONE);
                        return true;
                    } else if (FullScreenToggle.isFull(mCallerActivity)) {
                        // An orientation value of -1 is what this page passes to leave full
                        // screen.
                        mController.changeOrientation(-1);
                        return true;
                    }
                }
                break;
            case KeyEvent.KEYCODE_VOLUME_UP:
                if (mController != null) {
                    View playView = mController.getPlayView();
                    if (playView != null
                            && playView.getVisibility() == View.VISIBLE) {
                        AudioManager genAudioManager = (AudioManager) mCallerActivity
                                .getSystemService(Context.AUDIO_SERVICE);
                        // Adjusts the music stream and shows the system volume bar.
                        genAudioManager.adjustStreamVolume(
                                AudioManager.STREAM_MUSIC,
                                AudioManager.ADJUST_RAISE,
                                AudioManager.FLAG_SHOW_UI);
                        return true;
                    }
                }
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                if (mController != null) {
                    View playView = mController.getPlayView();
                    if (playView != null
                            && playView.getVisibility() == View.VISIBLE) {
                        AudioManager genAudioManager = (AudioManager) mCallerActivity
                                .getSystemService(Context.AUDIO_SERVICE);
                        genAudioManager.adjustStreamVolume(
                                AudioManager.STREAM_MUSIC,
                                AudioManager.ADJUST_LOWER,
                                AudioManager.FLAG_SHOW_UI);
                        return true;
                    }
                }
                break;
            default:
                break;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Appends the chapter name in brackets, so "News" with chapter "Part 2" becomes "News[Part
     * 2]"; a second call appends again, giving "News[Part 2][Part 3]". The order URL is replaced
     * only by a non-empty one.
     */
    public void updateVideoData(VideoCharpter item) {
        if (mVideoData != null && item != null) {
            if (mVideoData.contentname != null
                    && TextUtils.isEmpty(item.charptername) == false) {
                StringBuilder sb = new StringBuilder();
                sb.append(mVideoData.contentname);
                sb.append("[");
                sb.append(item.charptername);
                sb.append("]");
                mVideoData.contentname = (sb.toString());
            }
            if (!TextUtils.isEmpty(item.orderurl)) {
                mVideoData.orderurl = (item.orderurl);
            }
        }
    }

    /**
     * Unlike addPlayView, a controller created here gets no activity-create call, detail callback
     * or embedded view, and a back listener only if it has none.
     */
    public LivePlayLogicController getVideoController() {
        if (mController == null) {
            mController = new LivePlayLogicController(mCallerActivity);
            if (mController.getBackPressListener() == null) {
                    mController.setBackPressListener(new PlayerController.OnBackPressListener() {
                    @Override
                    public void onBack() {
                        mCallerActivity.finish();
                    }
                });
            }
        }
        return mController;
    }

    /**
     * Does nothing without a controller or a category.
     */
    public void start(LiveSubCategory categroyItem) {
        if (mController != null) {
            if (categroyItem != null) {
                mController.start(categroyItem);
            }
        }
    }

    @Override
    public void onActivityPause() {
        super.onActivityPause();
        // Reports the page stay with the resume and pause times kept by the base class; target 107
        // matches the page id in getUniComponentInfo.
        MiguEvent.Builder mEventBuilder = new MiguEvent.Builder(mCallerActivity);
        mEventBuilder.setPageId(IntentUtil.getReferModuleId(mCallerActivity))
                .setTarget(107)
                .setPageType(IntentUtil.getReferModuleDesc(mCallerActivity)).setEvent(4)
                .setStartTime(__act_resume_time).setEndTime(__act_pause_time);
        mEventBuilder.build().report();
    }

    public String getTitle() {
        return mTitle;
    }

    @Override
    public VideoData getDetailData() {
        // Null before a successful parse.
        return mVideoData;
    }

    @Override
    public void setDetailData(String title, String orderurl) {
        // Ignored until detail data exists; setTitleText is empty here, so the title is only
        // stored.
        if (mVideoData != null) {
            mTitle = title;
            setTitleText(mTitle);
            mVideoData.contentname = title;
            mVideoData.orderurl = orderurl;
        }
    }

    @Override
    public void play() {
        // Uses the XML stored by readItems or setDetailXmlData; nothing plays before detail data
        // exists.
        if (mVideoData != null) {
            mController.setHeaderLayoutVisible(View.GONE);
            mController.DetermineGuide();
            mController.setPlayViewVisible(View.VISIBLE);
            openVideo(mVideoData.xmldata, mCallerActivity, null ,
                    mTitle , mVideoData.programid);
        }
    }

    /**
     * Empty hook, so title changes are not shown anywhere by this class.
     */
    public void setTitleText(String text) {
    }

    /**
     * Reports a click event and then shares the current content; it is registered only when share
     * info exists, so shareinfo is set when it runs.
     */
    View.OnClickListener shareListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            MiguEvent.Builder e = new MiguEvent.Builder(mCallerActivity);
            e.setEvent(3).setPageId(103)
                    .setObjectId(6);
            e.build().report();
            MiguShareUtil.shareContent(mCallerActivity, mVideoData.shareinfo, mVideoData.contentid,
                    "video", 10, mVideoData.programid);
        }
    };

    /*** 处理是否点击弹出空内容的InputMethod */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // A touch going down outside the focused text field's on-screen rectangle clears its focus
        // and hides the keyboard; raw coordinates are used since the rectangle is in screen terms,
        // and the event still goes on to the default dispatch.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            View v = mCallerActivity.getCurrentFocus();
            if (v instanceof EditText) {
                Rect outRect = new Rect();
                v.getGlobalVisibleRect(outRect);
                if (!outRect.contains((int) event.getRawX(), (int) event.getRawY())) {
                    v.clearFocus();
                    InputMethodManager imm = (InputMethodManager) mCallerActivity
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public ListDownToBottomHintItem createBottomHint() {
        // No bottom hint item is shown on this page.
        return null;
    }

    @Override
    public boolean canReplaceCache() {
        // A fresh response may replace the cached list.
        return true;
    }

    @Override
    public void setDetailXmlData(String xmlData) {
        // The XML is parsed back into PlayData; when both content id and node id are empty the
        // header is left as it was.
        mVideoData.xmldata = xmlData;
        PlayData playData = new PlayData();
        if (!TextUtils.isEmpty(xmlData)) {
            XMLObjectReader in = new XMLObjectReader(xmlData);
            in.readObject(playData);
            if (playData == null || playData.item == null
                    || (TextUtils.isEmpty(playData.item.contentid) && TextUtils.isEmpty(playData.item.nodeid))) {
                return;
            }

            // The header gets the new ids, name, URL and logo, while mVideoData only takes the new
            // ids.
            VideoDetailItemDataBean data = new VideoDetailItemDataBean();
            data.contentid = (playData.item.contentid);
            data.programid = (playData.item.nodeid);
            // 当前视频名字可能变化
            data.contentname = (playData.item.videoname);
            data.orderurl = (playData.item.orderurl);
            data.logourl = (playData.item.iconurl);
            if (liveDetailItemData != null) {
                liveDetailItemData.setData(data);
            }
            if (mVideoData != null) {
                mVideoData.contentid = (playData.item.contentid);
                mVideoData.programid = (playData.item.nodeid);
            }
        }
    }

    @Override
    public void setTransmissionField(Object object) {
        // Only a live category is forwarded, and only once the program guide exists.
        if (object != null && object instanceof LiveSubCategory) {
            if (mProgramItem != null) {
                mProgramItem.setLiveTransmissionField((LiveSubCategory) object);
            }
        }
    }

    @Override
    public void OverrideOrderParameterIfNeed(Item item) {}

    @Override
    public UniComponentInfo getUniComponentInfo() {
        // Page id 107 and the page's display name identify this page in reports.
        return new UniComponentInfo(107, "直播详情页", "");
    }
}
