/*
 * Drives a video detail screen: it turns the JSON response into a VideoData record and one detail
 * list item, then wires an embedded player, title bar, logo, share icon and comment bar around
 * that record. onActivityCreate looks up the views and builds the player controller through
 * addPlayView, and readItems relies on that because it uses mCommentBar, playText and mController.
 * Play requests go through openVideo, which hides the header, shows the player and gives the
 * controller an Intent carrying the XML play description that readItems stored in
 * mVideoData.xmldata. The player's completion callback and setDetailData feed state back into the
 * screen. onKeyDown closes the comment bar, then the chapter panel, then full screen, before Back
 * reaches the base class.
 */
package cn.zendarel.video.datafactory;

import android.app.Activity;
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
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.app.MiguApplication;
import cn.zendarel.miguhui.common.datamodule.Item;
import cn.zendarel.miguhui.common.itemdata.CommentsItemData;
import cn.zendarel.miguhui.config.ServiceAddress;
import cn.zendarel.miguhui.util.MiguShareUtil;
import cn.zendarel.miguhui.util.Utils;
import cn.zendarel.miguhui.widget.CommentBar;
import cn.zendarel.video.activity.PlayerController;
import cn.zendarel.video.activity.PlayerFactoryController;
import cn.zendarel.video.activity.VideoPlayLogicController;
import cn.zendarel.video.itemdata.VideoDetailItem;

import com.android.json.stream.JsonObjectReader;
import com.android.xml.stream.XMLObjectWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

import elmero.music.core.PlayLogic;
import elmero.uiframe.datafactory.AbstractJsonListDataFactory;
import elmero.uiframe.item.AbstractListItemData;
import elmero.uiframe.item.ListDownToBottomHintItem;
import elmero.uiframe.loader.ViewDrawableLoader;
import elmero.uiframe.proto.PageInfo;
import elmero.uiframe.proto.UniformErrorException;
import elmero.uiframe.util.FullScreenToggle;
import elmero.uiframe.util.IntentUtil;
import elmero.util.NetworkManager;
import elmero.util.UIUtil;
import elmero.util.UriBuilder;
import elmero.video.data.PlayData;
import elmero.video.db.VideoCharpter;
import elmero.video.db.VideoData;

public class VideoTabCreateFactory extends AbstractJsonListDataFactory
		implements CommentsItemData.OnComment, PlayerFactoryController.DetailCallBack {

    private RelativeLayout headercontainer;
    private RelativeLayout logoview;
    /**
     * The last value passed to setHeaderLayoutVisible; mOnShowL reads it.
     */
    private int            headLayoutVisible = View.VISIBLE;

    private VideoPlayLogicController mController;
    private ImageView        playImage;
    private TextView         playText;
    private String           mTitle;
    private ViewDrawableLoader mViewDrawableLoader;
    private String           parentID;

    private VideoDetailItem  mVideoDetailItem;
    private TextView         mTitleView;
    private VideoData        mVideoData;

    private LinearLayout     mTitleBar;
    /**
     * Installed on the controller each time addPlayView runs.
     */
    private PlayerController.OnControlPannelShowListener mOnShowL = new PlayerController.OnControlPannelShowListener() {

        @Override
        public void onShow(boolean show, boolean full) {
            if (!full) {
                if (headLayoutVisible == View.GONE) {
                }
            }
        }
    };
    private CommentBar mCommentBar;
    /**
     * The share icon and the player controller both use this listener, so both share the current
     * mVideoData; it is installed only when shareinfo is not null.
     */
    View.OnClickListener shareListener = new View.OnClickListener() {
                                          public void onClick(View v) {
                                              MiguShareUtil.shareContent(mCallerActivity, mVideoData.shareinfo, mVideoData.contentid, "video");
                                          }
                                      };

    public VideoTabCreateFactory(Activity context, Collection collection) {
        super(context, collection);

        // Loads the network logo image in readItems.
        mViewDrawableLoader = new ViewDrawableLoader(context);
    }

    /**
     * Builds the list from the response and, as side effects, updates the title, logo, comment
     * bar, play hint and share icon; the views it touches must already have been found by
     * onActivityCreate.
     */
    @Override
    public List<AbstractListItemData> readItems(
            JsonObjectReader jsonObjectReader) throws UniformErrorException,
            IOException, Exception {
        mVideoData = new VideoData();
        // A parse failure is caught and leaves mVideoData null, so the method returns an empty
        // list and touches no views.
        try {
            jsonObjectReader.readObject(mVideoData);
        } catch (Exception e) {
            mVideoData = null;
        }
        List<AbstractListItemData> listData = new ArrayList<AbstractListItemData>();
        if (mVideoData != null) {
            mTitle = mVideoData.contentname;
            // Falls back to the title the launching Intent carried under the
            // elmero.uiframe.titletext extra.
            if(TextUtils.isEmpty(mTitle)){
                mTitle = mCallerActivity.getIntent().getStringExtra("elmero.uiframe.titletext");
            }
            // A missing contentid is taken from the query of orderurl, so an orderurl ending in
            // ?contentid=42 gives "42".
            if(TextUtils.isEmpty(mVideoData.contentid)){
                String orderuri = mVideoData.orderurl;
                Uri uri = Uri.parse(orderuri);
                mVideoData.contentid = uri.getQueryParameter("contentid");
            }   

            // PlayData is written as XML under a root element and kept in xmldata, which the play
            // button later passes to openVideo; isCollection is 1 only when type is 1.
            PlayData pd = new PlayData();
            pd.item = new PlayData.PlayItem();
            pd.item.contentid = mVideoData.contentid;
            pd.item.orderurl = mVideoData.orderurl;
            pd.item.isCollection = mVideoData.type == 1 ? 1 : 0;
            mVideoData.xmldata = XMLObjectWriter.writeObjectAsString(pd, null, "root");
            mVideoDetailItem = new VideoDetailItem(mCallerActivity, mVideoData);
            // Gives the detail item a back-reference to this factory.
            mVideoDetailItem.setVideoTabCreateFactory(this);
            listData.add(mVideoDetailItem);
            parentID = mVideoData.programid;

            Item item = new Item();
            item.contentid = mVideoData.contentid;
            item.type = 6;
            // Binds the comment bar to this content with the type video.
            mCommentBar.setCommentType(item.contentid, "video", true);
            List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
            ServiceAddress serviceAddr = MiguApplication
                    .getServiceAddress(mCallerActivity);
            params.add(new BasicNameValuePair("requestid",
                    "getcomments_v1"));
            params.add(new BasicNameValuePair("type", "video"));
            params.add(new BasicNameValuePair("contentid",
                    mVideoData.contentid));
            UriBuilder.buildUri(serviceAddr.getPPSBaseAddress(),
                    params);

            // The logo is loaded only when a URL is present, with migu_detail_top_red as the
            // placeholder.
            if (!TextUtils.isEmpty(mVideoData.logourl)) {
                ImageView logo = (ImageView) mCallerActivity
                        .findViewById(R.id.logo);
                Utils.displayNetworkImage(logo, mViewDrawableLoader,
                        R.drawable.migu_detail_top_red, mVideoData.logourl,
                        null);
            }
            mTitleBar = (LinearLayout) mCallerActivity.findViewById(R.id.titlebar);
            mTitleView = (TextView) mCallerActivity.findViewById(R.id.titlename);
            // Only a non-empty title replaces the text that onActivityCreate put in the title bar.
            if(!TextUtils.isEmpty(mTitle)){
                mTitleView.setText(mTitle);
            }
            // On WLAN the hint is hidden and playback starts from orderurl at once. On other
            // networks the hint shows only once per process, because notShow is static and this
            // branch clears it for every later instance.
            if (NetworkManager.isWLANNetwork(mCallerActivity)) {
                playText.setVisibility(View.GONE);
                if (mController != null && mVideoData != null) {
                    mController.startAutoPlay(mVideoData.orderurl);
                }
            } else {
                if (notShow) {
                    notShow = false;
                    playText.setVisibility(View.VISIBLE);
                } else {
                    playText.setVisibility(View.GONE);
                }
            }
            // The icon is wired only when the response has shareinfo and the layout has a
            // shareicon view; an empty description is replaced by the share_desc string first.
            if (mVideoData.shareinfo != null) {
                final View vShare = mCallerActivity
                        .findViewById(R.id.shareicon);
                if (vShare != null) {
                    if (Utils.isEmpty((mVideoData.shareinfo.desc))) {
                        mVideoData.shareinfo.desc = mCallerActivity.getResources().getString(R.string.share_desc);
                    }
                    mController.setShareListener(shareListener);
                    vShare.setOnClickListener(shareListener);
                    // Posted so the visibility change runs on the UI thread, whatever thread
                    // readItems runs on.
                    mCallerActivity.runOnUiThread(new Runnable() {
                        public void run() {
							vShare.setVisibility(View.VISIBLE);
                        }
                    });
                }
            }
        }

        // Holds at most one element, the detail item.
        return listData;
    }

    @Override
    public PageInfo getPageInfo() {
        return null;
    }

    @Override
    public void onActivityCreate(Bundle savedInstanceState) {

        super.onActivityCreate(savedInstanceState);
        // Hides the scroll bar of the list view.
        mCallerActivity.findViewById(android.R.id.list)
                .setVerticalScrollBarEnabled(false);
        headercontainer = (RelativeLayout) mCallerActivity.findViewById(R.id.videoplayer);
        logoview = (RelativeLayout) mCallerActivity.findViewById(R.id.logobar);
        playImage = (ImageView) mCallerActivity.findViewById(R.id.play);
        playText = (TextView) mCallerActivity.findViewById(R.id.text);
        // Back in the title bar hides the comment bar and closes the screen.
        mCallerActivity.findViewById(R.id.back).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        setCommentBarVisibility(View.GONE);
                        mCallerActivity.finish();

                    }
                });
        // Needs the videoplayer and play views, so the layout must already be in place here.
        addPlayView();
        Intent it = mCallerActivity.getIntent();
        
        // This fixed default is used only when there is no Intent; otherwise the Intent's title
        // text is used, and an empty one leaves the view unchanged.
        String titleName = "视频";
        if(it != null){
            titleName = IntentUtil.getTitleText(it);
        }

        mTitleView = (TextView) mCallerActivity.findViewById(R.id.titlename);
        if(mTitleView != null){
            if(!TextUtils.isEmpty(titleName)){
                mTitleView.setText(titleName);
            }
        }

        mCommentBar = (CommentBar) mCallerActivity
                .findViewById(R.id.comment_bar);
        mCommentBar.clearFocus();

    }

    @Override
    public void onActivityResume() {

        // Clears the float window view of the process-wide PlayLogic before the embedded
        // controller resumes.
        PlayLogic.getInstance(mCallerActivity.getApplicationContext()).clearFloatWindonView();

        if (mController != null) {
            mController.onActivityResume(mCallerActivity);
        }
    }

    @Override
    public void onActivityDestroy() {
        super.onActivityDestroy();
        if (mController != null) {
            mController.onActivityDestroy(mCallerActivity);
        }
    }

    /**
     * Any value other than VISIBLE, including INVISIBLE, hides both bars with GONE. The work runs
     * on the UI thread and is skipped while logoview has not been found.
     */
    public void setHeaderLayoutVisible(final int visible) {
        headLayoutVisible = visible;
        mCallerActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (logoview != null) {
                    if (visible == View.VISIBLE) {
                        mTitleBar.setVisibility(View.VISIBLE);
                        logoview.setVisibility(View.VISIBLE);
                    } else {
                        mTitleBar.setVisibility(View.GONE);
                        logoview.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    /**
     * 控制播放器的可见性
     * 
     * @param visible
     */
    public void setPlayViewVisible(final int visible) {
        mCallerActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // Unlike setHeaderLayoutVisible, the value passes straight through, so INVISIBLE
                // is kept as INVISIBLE.
                mController.getPlayView().setVisibility(visible);
            }
        });

    }

    /**
     * Static, so it is shared by every instance in the process; the non-WLAN play hint appears
     * once and then stays hidden.
     */
    private static boolean notShow = true;

    /**
     * 准备播放
     * 
     * @param xmlMessage
     *            描述文件
     * @param activity
     *            给上下文
     * @param filePath
     *            视频源路径
     * @param title
     *            标题
     */
    public void openVideo(String xmlMessage, Activity activity,
            String filePath, String title, String programId) {
        // Both visibility changes are posted to the UI thread before the Intent is built.
        setHeaderLayoutVisible(View.GONE);
        setPlayViewVisible(View.VISIBLE);
        Intent intent = new Intent();
        intent.putExtra("description", xmlMessage);
        // Empty programId, filePath and title are left out of the Intent rather than sent as empty
        // strings.
        if(!TextUtils.isEmpty(programId)){
            intent.putExtra("programid", programId);
        }
        if (!TextUtils.isEmpty(filePath)) {
            intent.putExtra("localFile", filePath);
        }
        if(!TextUtils.isEmpty(title)){
            intent.putExtra("title", title);
        }
        mController.createEmbededView(intent);
        mController.start();
    }

    /**
     * Creates the controller only once. If getVideoController made it first, this method also
     * skips onActivityCreate and setDetailCallBack.
     */
    private void addPlayView() {
        if (mController == null) {
            mController = new VideoPlayLogicController(mCallerActivity);
            mController
                    .setBackPressListener(new cn.zendarel.video.activity.PlayerController.OnBackPressListener() {

                        @Override
                        public void onBack() {
                            setCommentBarVisibility(View.GONE);
                            mCallerActivity.finish();
                        }
                    });
            mController.onActivityCreate(mCallerActivity);
            mController.setDetailCallBack(this);
        }
        mController.setOnPannelShowListener(mOnShowL);
        // An empty description creates the player view with no content; openVideo later supplies
        // the real one.
        Intent intent = new Intent();
        intent.putExtra("description", "");
        RelativeLayout container = (RelativeLayout) mCallerActivity
                .findViewById(R.id.videoplayer);

        // Full width and 240 dp high, converted to pixels for the screen's density.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                UIUtil.dip2px(mCallerActivity, 240));
        mCallerActivity.findViewById(R.id.play).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // A click before readItems has produced data does nothing.
                        if (mVideoData != null) {
                            setHeaderLayoutVisible(View.GONE);
                            setPlayViewVisible(View.VISIBLE);
                            openVideo(mVideoData.xmldata,
                                    mCallerActivity, null, mTitle, mVideoData.programid);
                        }

                    }
                });
        View view = mController.createEmbededView(intent);
        // The player starts hidden, leaving the header in view, until a play request.
        view.setVisibility(View.GONE);
        mController.setOnCompletionListener(new PlayerController.OnMMCompletionListener() {

            @Override
            public void OnCompletion(PlayerController controller) {

                // On completion the play label returns and the header replaces the player; the
                // watchnow button may be absent from the layout.
                Button playBtn = (Button) mCallerActivity
                        .findViewById(R.id.watchnow);
                if (playBtn != null) {
                    playBtn.setText(R.string.player_button_play);
                }

                setHeaderLayoutVisible(View.VISIBLE);
                setPlayViewVisible(View.GONE);
            }

            @Override
            public void onPausePlay(boolean isPause) {
                Button playBtn = (Button) mCallerActivity
                        .findViewById(R.id.watchnow);
                if (playBtn != null) {
                    // isPause selects player_button_pause; otherwise player_button_play is shown.
                    if (isPause) {
                        playBtn.setText(R.string.player_button_pause);
                    } else {
                        playBtn.setText(R.string.player_button_play);
                    }
                }
            }
        });
        // Removing the view from this container first lets addView accept it if it was already a
        // child here.
        container.removeViewInLayout(view);
        container.addView(view, lp);

    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the first open layer it finds: comment bar, then chapter panel, then full
        // screen. Only when none is open does it reach the base class.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mCommentBar.getVisibility() == View.VISIBLE) {
                setCommentBarVisibility(View.GONE);
                return true;
            }
            if (mCallerActivity != null) {
                View chapterview = mCallerActivity.findViewById(R.id.chaptercontainer);
                if (chapterview != null && chapterview.getVisibility() == View.VISIBLE) {
                    // Moves the panel one full width of itself to the right over 400 ms, with no
                    // vertical movement.
                    TranslateAnimation moveY = new TranslateAnimation(
                            Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1,
                            Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
                    moveY.setDuration(400);
                    chapterview.startAnimation(moveY);
                    chapterview.setVisibility(View.GONE);
                    return true;
                }

                if (FullScreenToggle.isFull(mCallerActivity)) {
                    // Setting the orientation to unspecified is how the controller leaves full
                    // screen here.
                    mController.changeOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                    return true;
                }
            }
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            // Volume keys change the music stream, showing the system volume UI, only while the
            // embedded player is visible; otherwise they fall through to the base class.
            if (null != mController) {
                View playerView = mController.getPlayView();
                if (null != playerView && View.VISIBLE == playerView.getVisibility()) {
                    AudioManager am = (AudioManager) mCallerActivity
                            .getSystemService(Context.AUDIO_SERVICE);
                    am.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                            AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
                    return true;
                }
            }
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            if (null != mController) {
                View playerView_down = mController.getPlayView();
                if (null != playerView_down && View.VISIBLE == playerView_down.getVisibility()) {
                    AudioManager am = (AudioManager) mCallerActivity
                            .getSystemService(Context.AUDIO_SERVICE);
                    am.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                            AudioManager.ADJUST_LOWER,
                            AudioManager.FLAG_SHOW_UI);
                    return true;
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }
    /**
     * Appends the chapter in brackets, so "Show" with chapter "2" becomes "Show[2]", and each call
     * appends again; an empty orderurl keeps the old one.
     */
    public void updateVideoData( VideoCharpter data){
        if(mVideoData != null &&  data != null){
            if(mVideoData.contentname != null && !TextUtils.isEmpty(data.charptername)){
                mVideoData.contentname += "[" + data.charptername + "]";
            }
            if(!TextUtils.isEmpty((data.orderurl ))){
                mVideoData.orderurl = data.orderurl;
            }
        }
    };

    /**
     * A controller created here gets only the back listener; it is not passed through
     * onActivityCreate or given the detail callback, and addPlayView then skips those steps.
     */
    public VideoPlayLogicController getVideoController() {
        if (mController == null) {
            mController = new VideoPlayLogicController(mCallerActivity);
            if(mController.getBackPressListener() == null){
                mController
                        .setBackPressListener(new cn.zendarel.video.activity.PlayerController.OnBackPressListener() {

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
    }

    public String getTitle() {
        return mTitle;
    }
    /**
     * 获取当前视频数据
     */
    public VideoData getDetailData(){
        return mVideoData;
    }
    /* (non-Javadoc)
             * @see cn.zendarel.video.activity.PlayerFactoryController.DetailCallBack#setDetailData(java.lang.String, java.lang.String)
             */
    @Override
    public void setDetailData(String charpterName,  String orderUrl) {
        if(mVideoData != null){
            mTitle = mVideoData.contentname + charpterName;
            setTitleText(mTitle);
            
            mVideoData.orderurl = orderUrl;
            // Tells the detail item to refresh with the new orderurl.
            if (mVideoDetailItem != null){
                mVideoDetailItem.notifyDataChange();
            }
        }
    }

    public void setTitleText(String text){
        // Does nothing until a title view has been found.
        if(mTitleView != null){
            mTitleView.setText(text);
        }
    }



    private void setCommentBarVisibility(int visibility) {
        mCommentBar.setVisibility(visibility);
    }

    public ListDownToBottomHintItem createBottomHint() {
        return null;
    }

    /**
     * Invoked from the comment item; the bar stays open until Back or a back button hides it.
     */
    @Override
    public void onCommentClick() {
        setCommentBarVisibility(View.VISIBLE);
    }

    /**
     * 监听手势的
     * 
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On each touch-down outside the focused EditText's visible rectangle, focus is dropped
        // and the soft keyboard is hidden. The event is passed on in every case, so the tap still
        // reaches its target.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = mCallerActivity.getCurrentFocus();
            if (v instanceof EditText) {
                Rect outRect = new Rect();
                v.getGlobalVisibleRect(outRect);
                if (!outRect.contains((int) ev.getRawX(), (int) ev.getRawY())) {
                    v.clearFocus();

                    InputMethodManager inputMethodManager = (InputMethodManager) mCallerActivity
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(
                            v.getWindowToken(), 0);
                }
            }
        }
        return super.dispatchTouchEvent(ev);
    }
}
