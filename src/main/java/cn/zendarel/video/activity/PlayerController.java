package cn.zendarel.video.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.customization.datamodule.CustomizationInfo;
import cn.zendarel.miguhui.customization.datamodule.CustomizationRecommendParameter;
import cn.zendarel.miguhui.customization.datamodule.IHandleCustomizationRecommendResult;
import cn.zendarel.miguhui.customization.util.CustomizatonUtil;
import cn.zendarel.miguhui.order.OrderResult;
import cn.zendarel.video.datamodule.PlayerInfo;
import cn.zendarel.video.datamodule.VideoChapterAdapter;
import cn.zendarel.video.datamodule.WimoInfo;

import java.util.ArrayList;
import java.util.List;

import elmero.download.DownloadManager;
import elmero.download.DownloadParams;
import elmero.download.OrderUrl;
import elmero.uiframe.util.FullScreenToggle;
import elmero.uiframe.util.OrientationEventListener;
import elmero.uiframe.widget.ViewCache;
import elmero.util.AspLog;
import elmero.video.data.Coderate;
import elmero.video.data.PlayData;
import elmero.video.db.VideoCharpter;
import elmero.video.tools.DefinitionAdapter;
import elmero.video.widget.IVideoView;
import elmero.video.widget.PopUpMenuVP;

/**
 * The player screen shared by video, live and cartoon playback: it builds the player view
 * (ViewContainer), runs the control panel (play/pause, seek bars, full screen, lock, volume,
 * episodes and definitions), watches playback progress and buffering, and keeps the position
 * reached (watched/duration) for the subclasses to store. The subclasses decide what is played and
 * how it is authorised.
 */
public abstract class PlayerController {
    public static final String TAG = "PlayerController";

    /** 6 video, 7 cartoon, 10 live (ViewContainer picks the layout by it). */
    public @interface ContentType {
    }

    /** Milliseconds the control panel stays after it was shown. */
    private static final int PANEL_SHOW_TIME = 5000;
    /** How often progress and buffering are looked at. */
    private static final int TICK = 500;
    /** What the fast-forward and fast-backward buttons move. */
    private static final int SEEK_STEP = 15000;
    private static final String PREFS = "video_player";
    private static final String KEY_GUIDE_SHOWN = "guide_shown";

    public interface OnBackPressListener {
        void onBack();
    }

    public interface OnControlPannelShowListener {
        void onShow(boolean isShow, boolean isSwitch);
    }

    public interface OnMMCompletionListener {
        void OnCompletion(PlayerController controller);

        void onPausePlay(boolean isPause);
    }

    protected Activity mActivity;
    @ContentType
    protected int contentType;
    protected ViewContainer mContainer;
    protected ViewCache mVC;
    protected IVideoView mVideoPlayerView;
    protected VideoEventListener mEventListener;
    protected Handler mHandler;
    protected OrientationEventListener mOrientationEventListener;
    /** The live channel list that slides in over a full-screen live show. */
    protected PopupWindow mPopUpVPForLive;
    protected Runnable mBufferAction;

    /** Position reached and length of the item playing, in milliseconds. */
    protected int watched;
    protected int duration;
    /** Position to resume at: from the history, the last stop, or a definition switch. */
    protected int userHasPlayed;
    protected int lastwatchedtime;
    protected int definitionLastPlaytime;

    protected boolean localPlay;
    protected boolean isPreview;
    protected boolean fullScreenOnly;
    protected boolean mFromHistory;
    protected boolean error;
    protected boolean completed;
    protected boolean mUserPaused;
    protected boolean videoPlaying;
    protected boolean videoPrepared;
    protected boolean locked;
    /** True while the user wants a notice before playing over a mobile network. */
    protected boolean isNotionSet = true;
    /** 1 when the item is a VR video; currentVrMode 0 is the glass display, 1 the normal one. */
    protected int vrflag;
    protected int currentVrMode = 1;
    protected String videoSize;
    protected OrderResult wimoOrderResult;
    protected CustomizationInfo customizaitionInfo;

    private String mContentOrProgramId;
    private OnBackPressListener mBackPressListener;
    private OnControlPannelShowListener mPannelShowListener;
    private OnMMCompletionListener mCompletionListener;
    private OnClickListener mShareListener;
    private FullScreenToggle mFullScreenToggle;
    private AudioManager mAudioManager;
    private VideoChapterAdapter mChapterAdapter;
    private DefinitionAdapter mDefinitionAdapter;
    private PopUpMenuVP mChapterPopup;
    private int mLastBufferPosition = -1;
    private boolean mEnableSeekProgress = true;
    private boolean mUserSeeking;

    public PlayerController(Activity activity, @ContentType int contentType) {
        mActivity = activity;
        this.contentType = contentType;
        mAudioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
    }

    // ---- what the subclasses play and how ----

    public abstract void start();

    public abstract void start(VideoCharpter charpter, String iconurl);

    public abstract void startAgain();

    public abstract void startAutoPlay(String videoName, String iconUrl, String orderUrl);

    public abstract void onComplete();

    public abstract void onChangeCodeRate(Coderate coderate);

    public abstract boolean onError(int errorCode);

    public abstract boolean isVideoOrdered();

    public abstract VideoCharpter getCurrentVideoChapter();

    public abstract Coderate getCurrentCodeRate();

    public abstract void playContent();

    protected abstract boolean isPlayStateValid();

    protected abstract void orderNow();

    protected abstract void notifyPlayedTime();

    protected abstract void showVideoName();

    protected abstract void getUserHasPlay();

    protected abstract boolean isPreview();

    protected abstract PlayData getPlayData();

    protected abstract PlayerInfo getPlayerInfo();

    protected abstract WimoInfo getWimoInfo();

    protected abstract void setCurrentItemState(int state);

    /** Plays the item of an order link, without a name or picture of its own. */
    public void startAutoPlay(String orderUrl) {
        startAutoPlay(null, null, orderUrl);
    }

    // ---- the player view ----

    /**
     * Builds the player view and wires its controls; returns the view to put on screen. The
     * controllers call it again before an automatic start: the view already on screen stays.
     */
    public View createEmbededView() {
        if (mContainer != null) {
            return mContainer.getPlayView();
        }
        mContainer = new ViewContainer(mActivity, contentType);
        mVC = mContainer.getViewCache();
        mVideoPlayerView = mContainer.getVideoView();
        ensureHandler();

        OnClickListener pausePlay = getOnPausePlayListener();
        setClick(R.id.mmPlayOrPause, pausePlay);
        setClick(R.id.mmPlayOrPause1, pausePlay);
        setClick(R.id.mmFullScreen, OlChangeOrientation);
        setClick(R.id.mmFullScreen1, OlChangeOrientation);
        setClick(R.id.playBack, new OnClickListener() {
            @Override
            public void onClick(View v) {
                onBack();
            }
        });
        setClick(R.id.playLock, new OnClickListener() {
            @Override
            public void onClick(View v) {
                locked = !locked;
                v.setSelected(locked);
                updateControlPanel();
                showControlPannelAndDisappear(PANEL_SHOW_TIME);
            }
        });
        setClick(R.id.fastForwardideo, new OnClickListener() {
            @Override
            public void onClick(View v) {
                seekToTime(Math.min(watched + SEEK_STEP, Math.max(duration, 0)));
            }
        });
        setClick(R.id.fastBackwardVideo, new OnClickListener() {
            @Override
            public void onClick(View v) {
                seekToTime(Math.max(watched - SEEK_STEP, 0));
            }
        });
        OnClickListener volume = new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleMute();
                updateVolumeView();
            }
        };
        setClick(R.id.mmVolume, volume);
        setClick(R.id.mmLiveVolume, volume);
        OnClickListener order = new OnClickListener() {
            @Override
            public void onClick(View v) {
                orderNow();
            }
        };
        setClick(R.id.order_now, order);
        setClick(R.id.order_now1, order);
        setClick(R.id.iconRefresh, new OnClickListener() {
            @Override
            public void onClick(View v) {
                updateInfo(null);
                startAgain();
            }
        });
        setClick(R.id.play_continue, new OnClickListener() {
            @Override
            public void onClick(View v) {
                // the user accepts playing over the mobile network for this session; the page
                // plays its content, which the notice only sized
                isNotionSet = false;
                mVC.get(R.id.horizon_net_notion).setVisibility(View.GONE);
                playContent();
            }
        });
        setClick(R.id.close_notion_text, new OnClickListener() {
            @Override
            public void onClick(View v) {
                mVC.get(R.id.horizon_net_notion).setVisibility(View.GONE);
            }
        });
        setClick(R.id.episode_btn, new OnClickListener() {
            @Override
            public void onClick(View v) {
                showChapterPopup(v);
            }
        });
        setClick(R.id.temobi_playerRelayout, new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleControlPannel();
            }
        });
        initSeekBar(R.id.mmProgress);
        initSeekBar(R.id.mmProgress1);

        if (mVideoPlayerView instanceof View) {
            new PlayerTouchHandler(mActivity, this);
        }
        if (contentType == 6 && mContainer.getBtnVrView() != null) {
            new PlayerTouchHandler(mActivity, this, 1);
        }
        mOrientationEventListener = new OrientationEventListener(mActivity,
                new OrientationEventListener.OrientationListener() {
                    @Override
                    public void onOrientationChanged(int orientation) {
                        if (!fullScreenOnly && !locked && videoPlaying) {
                            changeOrientation(orientation);
                        }
                    }
                });
        updateControlPanel();
        return mContainer.getPlayView();
    }

    private void setClick(int id, OnClickListener l) {
        View v = mVC.get(id);
        if (v != null) {
            v.setOnClickListener(l);
        }
    }

    private void initSeekBar(int id) {
        View v = mVC.get(id);
        if (!(v instanceof SeekBar)) {
            return;
        }
        ((SeekBar) v).setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    showSeekHint(progress, progress >= watched ? 2 : 3);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                mUserSeeking = true;
                showControlPannel();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                mUserSeeking = false;
                seekToTime(seekBar.getProgress());
                showControlPannelAndDisappear(PANEL_SHOW_TIME);
            }
        });
    }

    public View getView(int id) {
        return mVC == null ? null : mVC.get(id);
    }

    public View getPlayView() {
        return mContainer == null ? null : mContainer.getPlayView();
    }

    public ViewContainer getContainer() {
        return mContainer;
    }

    public AudioManager getAudioManager() {
        return mAudioManager;
    }

    protected void ensureHandler() {
        if (mHandler == null) {
            mHandler = new Handler(Looper.getMainLooper());
        }
    }

    // ---- listeners the screens set ----

    public void setFullScreenOnly(boolean fullScreenOnly) {
        this.fullScreenOnly = fullScreenOnly;
    }

    public void setShareListener(OnClickListener l) {
        mShareListener = l;
        View share = getView(R.id.titleplaceholder);
        if (share != null) {
            share.setOnClickListener(l);
        }
    }

    public void setBackPressListener(OnBackPressListener l) {
        mBackPressListener = l;
    }

    public OnBackPressListener getBackPressListener() {
        return mBackPressListener;
    }

    public void setOnCompletionListener(OnMMCompletionListener l) {
        mCompletionListener = l;
    }

    public void setOnPannelShowListener(OnControlPannelShowListener l) {
        mPannelShowListener = l;
    }

    public void setContentOrProgramId(String id) {
        mContentOrProgramId = id;
    }

    public String getContentOrProgramId() {
        return mContentOrProgramId;
    }

    public void setEnableSeekProgress(boolean enable) {
        mEnableSeekProgress = enable;
        View progress = getView(R.id.mmProgress);
        if (progress != null) {
            progress.setEnabled(enable);
        }
        View progress1 = getView(R.id.mmProgress1);
        if (progress1 != null) {
            progress1.setEnabled(enable);
        }
    }

    // ---- the activity's life ----

    public void onActivityCreate(Activity activity) {
        ensureHandler();
        if (fullScreenOnly) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    public void onActivityResume(Activity activity) {
        if (!fullScreenOnly && mOrientationEventListener != null && videoPlaying) {
            mOrientationEventListener.registerMe();
        }
        if (videoPrepared && !mUserPaused && !completed && !error) {
            resumeVideo();
        }
    }

    public void onActivityPause(Activity activity) {
        if (mOrientationEventListener != null) {
            mOrientationEventListener.unregisterMe();
        }
        if (isPlaying()) {
            watched = mVideoPlayerView.getCurrentPosition();
            mVideoPlayerView.pause();
            updatePausePlay(true);
        }
        notifyPlayedTime();
    }

    public void onActivityDestroy(Activity activity) {
        if (mOrientationEventListener != null) {
            mOrientationEventListener.unregisterMe();
        }
        if (isPlaying()) {
            watched = mVideoPlayerView.getCurrentPosition();
        }
        notifyPlayedTime();
        stopBufferThread();
        stopProgressThread();
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        if (mVideoPlayerView != null) {
            mVideoPlayerView.stopPlayback();
        }
    }

    /** Back leaves full screen first; otherwise the screen's back listener, or the activity ends. */
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBack();
            return true;
        }
        return false;
    }

    private void onBack() {
        if (!fullScreenOnly && FullScreenToggle.isFull(mActivity)) {
            changeOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else if (mBackPressListener != null) {
            mBackPressListener.onBack();
        } else {
            mActivity.finish();
        }
    }

    // ---- playing ----

    public boolean isPlaying() {
        return mVideoPlayerView != null && mVideoPlayerView.isPlaying();
    }

    public void pauseVideo() {
        if (isPlaying()) {
            watched = mVideoPlayerView.getCurrentPosition();
            mVideoPlayerView.pause();
        }
        mUserPaused = true;
        updatePausePlay(true);
        notifyPlayedTime();
    }

    public void resumeVideo() {
        if (mVideoPlayerView == null) {
            return;
        }
        mUserPaused = false;
        mVideoPlayerView.start();
        videoPlaying = true;
        updatePausePlay(false);
        startProgressThread();
    }

    public OnClickListener getOnPausePlayListener() {
        return new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (completed || error) {
                    startAgain();
                } else if (isPlaying()) {
                    pauseVideo();
                } else {
                    resumeVideo();
                }
                showControlPannelAndDisappear(PANEL_SHOW_TIME);
            }
        };
    }

    /** Seeks the player and shows the new position at once. */
    public void seekToTime(int msec) {
        if (mVideoPlayerView == null || !mEnableSeekProgress) {
            return;
        }
        mVideoPlayerView.seekTo(msec);
        watched = msec;
        updateProgress();
    }

    public void stopAndReset() {
        if (mVideoPlayerView != null) {
            mVideoPlayerView.stopAndReset();
        }
        resetState();
    }

    public void resetState() {
        stopProgressThread();
        stopBufferThread();
        error = false;
        completed = false;
        videoPlaying = false;
        videoPrepared = false;
        mUserPaused = false;
        watched = 0;
        duration = 0;
    }

    protected boolean isLive(PlayData playData) {
        return contentType == 10;
    }

    /**
     * Before an automatic start: the player takes the header's place. The detail pages start it
     * from their list's loading thread, so the views change on the UI thread.
     */
    protected void onPrepareAutoPlay() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setHeaderLayoutVisible(View.GONE);
                setPlayViewVisible(View.VISIBLE);
                DetermineGuide();
            }
        });
    }

    /**
     * The controllers call this, updateInfo, hidePreviewEnd and the header, play view and guide
     * changes from the loader's thread too, where the order answers come: each changes the views on
     * the UI thread.
     */
    protected void OnReadyPlaying() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateInfo(null);
                View end = getView(R.id.video_play_end);
                if (end != null) {
                    end.setVisibility(View.GONE);
                }
                View guess = getView(R.id.guess_like);
                if (guess != null) {
                    guess.setVisibility(View.GONE);
                }
            }
        });
    }

    /** Hands a file to the download manager, as the download button of a definition asks. */
    protected void startDownload(String url, String name, String xmlData) {
        byte[] extend = xmlData == null ? null : xmlData.getBytes(java.nio.charset.StandardCharsets.UTF_8);
        DownloadParams params = new DownloadParams(null, url, url, name, 0L, true, null,
                contentType == 7 ? OrderUrl.TYPE_CARTOON : OrderUrl.TYPE_VIDEO, 0, extend, (byte) 2);
        DownloadManager.startDownload(mActivity, params);
    }

    // ---- the control panel ----

    private final Runnable mHidePanel = new Runnable() {
        @Override
        public void run() {
            hideControlPannel();
        }
    };

    protected void showControlPannel() {
        if (mVC == null) {
            return;
        }
        ensureHandler();
        mHandler.removeCallbacks(mHidePanel);
        setVisible(R.id.mmTitleLayout, !locked);
        updateControlPanel();
        if (mPannelShowListener != null) {
            mPannelShowListener.onShow(true, false);
        }
    }

    protected void showControlPannelInUI() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showControlPannel();
            }
        });
    }

    protected void showControlPannelAndDisappear(long millis) {
        ensureHandler();
        showControlPannel();
        mHandler.postDelayed(mHidePanel, millis);
    }

    protected void hideControlPannel() {
        if (mVC == null) {
            return;
        }
        setVisible(R.id.mmTitleLayout, false);
        setVisible(R.id.mmControlLayout, false);
        setVisible(R.id.mmProgressLayout1, false);
        setVisible(R.id.playLock, false);
        if (mPannelShowListener != null) {
            mPannelShowListener.onShow(false, false);
        }
    }

    protected void toggleControlPannel() {
        View title = getView(R.id.mmTitleLayout);
        View control = getView(R.id.mmControlLayout);
        boolean shown = (title != null && title.getVisibility() == View.VISIBLE)
                || (control != null && control.getVisibility() == View.VISIBLE);
        if (shown) {
            hideControlPannel();
        } else {
            showControlPannelAndDisappear(PANEL_SHOW_TIME);
        }
        if (mPannelShowListener != null) {
            mPannelShowListener.onShow(!shown, true);
        }
    }

    private void setVisible(int id, boolean visible) {
        View v = getView(id);
        if (v != null) {
            v.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /** Lays the panel out for the current screen (full or not), lock, definition and volume. */
    protected void updateControlPanel() {
        if (mVC == null) {
            return;
        }
        boolean full = FullScreenToggle.isFull(mActivity);
        setVisible(R.id.mmControlLayout, !locked);
        setVisible(R.id.mmProgressLayout, full && !locked);
        setVisible(R.id.button_layout, full && !locked);
        setVisible(R.id.mmProgressLayout1, !full && !locked);
        setVisible(R.id.playLock, full);
        setVisible(R.id.episode_btn, full && mChapterAdapter != null && mChapterAdapter.getCount() > 0);
        updatePausePlay(!isPlaying());
        updateFullScreenToggle();
        updateDefinitionButton();
        updateVolumeView();
        updateProgress();
    }

    protected void updateFullScreenToggle() {
        boolean full = FullScreenToggle.isFull(mActivity);
        View fs = getView(R.id.mmFullScreen);
        if (fs != null) {
            fs.setSelected(full);
        }
        View fs1 = getView(R.id.mmFullScreen1);
        if (fs1 != null) {
            fs1.setSelected(full);
        }
    }

    protected void updateVolumeView() {
        View v = getView(R.id.mmVolume);
        if (v instanceof ImageButton) {
            updateVolumeButton((ImageButton) v);
        }
    }

    /** The volume button is shown selected while the sound is off. */
    protected void updateVolumeButton(ImageButton button) {
        if (button != null) {
            button.setSelected(mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC) == 0);
        }
    }

    private int mVolumeBeforeMute = -1;

    private void toggleMute() {
        int vol = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        if (vol > 0) {
            mVolumeBeforeMute = vol;
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
        } else {
            int restore = mVolumeBeforeMute > 0 ? mVolumeBeforeMute
                    : mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 2;
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, restore, 0);
        }
    }

    protected void updatePausePlay(boolean isPause) {
        View playOrPause = getView(R.id.mmPlayOrPause);
        if (playOrPause != null) {
            playOrPause.setSelected(!isPause);
        }
        View playOrPause1 = getView(R.id.mmPlayOrPause1);
        if (playOrPause1 != null) {
            playOrPause1.setSelected(!isPause);
        }
        if (mCompletionListener != null) {
            mCompletionListener.onPausePlay(isPause);
        }
    }

    /** The screen-share button works once an order gave a link to show on another screen. */
    protected void updatescreensharepop(ImageButton button) {
        if (button != null) {
            button.setEnabled(wimoOrderResult != null && getWimoInfo() != null);
        }
    }

    /** Shows an item's state line; null hides it. */
    protected void updateInfo(final String info) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mVC == null) {
                    return;
                }
                View bar = getView(R.id.stateinfobar);
                TextView text = (TextView) getView(R.id.mmStateInfo);
                if (TextUtils.isEmpty(info)) {
                    if (bar != null) {
                        bar.setVisibility(View.GONE);
                    }
                    setVisible(R.id.mmStateInfoPic, false);
                } else {
                    if (bar != null) {
                        bar.setVisibility(View.VISIBLE);
                    }
                    if (text != null) {
                        text.setText(info);
                    }
                }
            }
        });
    }

    /** 0: the video could not be played; otherwise the network failed. A tap on it retries. */
    protected void showErrorPic(final int type) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                stopBufferThread();
                setVisible(R.id.mmStateInfoPic, true);
                TextView err = (TextView) getView(R.id.textErr);
                if (err != null) {
                    err.setText(type == 0 ? "播放失败，点击重试" : "网络异常，点击重试");
                }
            }
        });
    }

    /** Shows the seek or gesture hint: 0 volume, 1 brightness (percent), 2/3 the new position. */
    public void showSeekHint(int value, int type) {
        if (mVC == null) {
            return;
        }
        TextView text = (TextView) getView(R.id.textTime);
        if (text != null) {
            if (type == 0 || type == 1) {
                text.setText(value + "%");
            } else {
                text.setText(formatTime(value) + "/" + formatTime(duration));
            }
        }
        View seek = getView(R.id.seek_image);
        if (seek != null) {
            seek.setSelected(type == 2);
        }
        setVisible(R.id.mmSeekInfo, true);
        ensureHandler();
        mHandler.removeCallbacks(mHideSeekInfo);
        mHandler.postDelayed(mHideSeekInfo, 1000);
    }

    private final Runnable mHideSeekInfo = new Runnable() {
        @Override
        public void run() {
            setVisible(R.id.mmSeekInfo, false);
        }
    };

    static String formatTime(int millis) {
        int s = Math.max(millis, 0) / 1000;
        int h = s / 3600;
        int m = s % 3600 / 60;
        s = s % 60;
        return h > 0 ? String.format("%d:%02d:%02d", h, m, s) : String.format("%02d:%02d", m, s);
    }

    // ---- the header of a detail page, the guide, the side panel ----

    /** The header (poster and title) a detail or rank page shows where the player goes. */
    public void setHeaderLayoutVisible(final int visibility) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                View cover = getView(R.id.playpannel);
                if (cover != null) {
                    cover.setVisibility(visibility);
                }
            }
        });
    }

    public void setPlayViewVisible(final int visibility) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mVideoPlayerView instanceof View && vrflag != 1) {
                    ((View) mVideoPlayerView).setVisibility(visibility);
                }
                View play = getPlayView();
                if (play != null) {
                    play.setVisibility(visibility);
                }
            }
        });
    }

    /** The gesture guide is shown once, the first time a video plays. */
    public void DetermineGuide() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SharedPreferences sp = mActivity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
                boolean shown = sp.getBoolean(KEY_GUIDE_SHOWN, false);
                final View guide = getView(R.id.playguide);
                if (guide == null) {
                    return;
                }
                if (shown) {
                    guide.setVisibility(View.GONE);
                } else {
                    sp.edit().putBoolean(KEY_GUIDE_SHOWN, true).apply();
                    guide.setVisibility(View.VISIBLE);
                    guide.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            guide.setVisibility(View.GONE);
                        }
                    });
                }
            }
        });
    }

    /** The left side panel (the lock) starts unlocked with each item. */
    protected void initLeftPannel() {
        locked = false;
        View lock = getView(R.id.playLock);
        if (lock != null) {
            lock.setSelected(false);
        }
    }

    // ---- preview and mobile network notices ----

    protected boolean isPreviewEndShow() {
        View order = getView(R.id.order_layout);
        return order != null && order.getVisibility() == View.VISIBLE;
    }

    protected void hidePreviewEnd() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setVisible(R.id.order_layout, false);
                setVisible(R.id.preview_tip_layout, false);
            }
        });
    }

    /** Before playing over a mobile network: how much the video is, and a button to go on. */
    protected void notifyNetViewChange(String size) {
        View notion = getView(R.id.horizon_net_notion);
        if (notion == null) {
            return;
        }
        TextView tv = (TextView) getView(R.id.tv_videosize);
        if (tv != null) {
            tv.setText(TextUtils.isEmpty(size) ? "" : size);
        }
        stopBufferThread();
        notion.setVisibility(View.VISIBLE);
    }

    // ---- full screen ----

    /** Turns the screen to the given orientation; -1 switches between full screen and not. */
    public final OnClickListener OlChangeOrientation = new OnClickListener() {
        @Override
        public void onClick(View v) {
            changeOrientation(-1);
        }
    };

    public void changeOrientation(int orientation) {
        View play = getPlayView();
        if (play == null) {
            return;
        }
        if (mFullScreenToggle == null) {
            mFullScreenToggle = new FullScreenToggle(mActivity, play);
        }
        if (orientation == ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) {
            orientation = FullScreenToggle.isFull(mActivity)
                    ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                    : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        }
        if (fullScreenOnly && (orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                || orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT)) {
            return;
        }
        mFullScreenToggle.toggleTo(orientation);
        showVideoName();
        updateControlPanel();
    }

    // ---- episodes and definitions ----

    /** The episodes the episode button offers; a tap on one plays it. */
    protected void updateVideoChapterAdapter(VideoCharpter[] chapters) {
        if (mChapterAdapter == null) {
            mChapterAdapter = new VideoChapterAdapter(mActivity);
            mChapterAdapter.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Object tag = v.getTag();
                    if (tag instanceof VideoCharpter) {
                        if (mChapterPopup != null) {
                            mChapterPopup.dismiss();
                        }
                        start((VideoCharpter) tag, null);
                    }
                }
            });
        }
        mChapterAdapter.setChapters(chapters);
        mChapterAdapter.setCurrentContent(getCurrentVideoChapter());
        mChapterAdapter.notifyDataSetChanged();
    }

    private void showChapterPopup(View anchor) {
        if (mChapterAdapter == null || mChapterAdapter.getCount() == 0) {
            return;
        }
        mChapterAdapter.setCurrentContent(getCurrentVideoChapter());
        mChapterPopup = new PopUpMenuVP(mActivity, mChapterAdapter, null, 1);
        mChapterPopup.showAsDropUp(anchor, anchor.getWidth() * 3, 0);
    }

    /** The definitions the order offers; a tap on one plays on from the same place in it. */
    protected void updateDefinitionAdapter(List<Coderate> rates) {
        if (mDefinitionAdapter == null) {
            mDefinitionAdapter = new DefinitionAdapter(mActivity, new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Object tag = v.getTag();
                    if (tag instanceof Coderate) {
                        changeDefinition((Coderate) tag);
                    }
                }
            });
            mDefinitionAdapter.setContentType(contentType == 7 ? DefinitionAdapter.CONTENT_TYPE_CARTOON
                    : DefinitionAdapter.CONTENT_TYPE_VIDEO);
        }
        mDefinitionAdapter.setRates(rates == null ? new ArrayList<Coderate>() : rates);
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mDefinitionAdapter.setCurrentCoderate(getCurrentCodeRate());
                mDefinitionAdapter.notifyDataSetChanged();
                updateDefinitionButton();
            }
        });
    }

    protected void updateDefinitionButton() {
        View v = getView(R.id.high_definition_btn);
        if (!(v instanceof TextView)) {
            return;
        }
        TextView tv = (TextView) v;
        Coderate rate = getCurrentCodeRate();
        boolean any = mDefinitionAdapter != null && mDefinitionAdapter.getCount() > 0;
        tv.setEnabled(any);
        if (rate != null) {
            tv.setText(elmero.video.tools.Tools.getRateText(rate, contentType == 7 ? 1 : 0));
        }
        tv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                UpdateDefinationDialog();
            }
        });
    }

    /** Offers the definitions of the item; choosing another one plays on from the same place. */
    protected void UpdateDefinationDialog() {
        if (mDefinitionAdapter == null || mDefinitionAdapter.getCount() == 0) {
            return;
        }
        final List<Coderate> rates = new ArrayList<Coderate>();
        final String[] names = new String[mDefinitionAdapter.getCount()];
        int checked = -1;
        Coderate current = getCurrentCodeRate();
        for (int i = 0; i < names.length; i++) {
            Coderate rate = (Coderate) mDefinitionAdapter.getItem(i);
            rates.add(rate);
            names[i] = elmero.video.tools.Tools.getRateText(rate, contentType == 7 ? 1 : 0);
            if (current != null && TextUtils.equals(current.rateType, rate.rateType)) {
                checked = i;
            }
        }
        new AlertDialog.Builder(mActivity).setSingleChoiceItems(names, checked,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        changeDefinition(rates.get(which));
                    }
                }).show();
    }

    private void changeDefinition(Coderate chosen) {
        Coderate current = getCurrentCodeRate();
        if (current != null && TextUtils.equals(current.rateType, chosen.rateType)) {
            return;
        }
        if (isPlaying()) {
            watched = mVideoPlayerView.getCurrentPosition();
        }
        definitionLastPlaytime = watched;
        onChangeCodeRate(chosen);
    }

    // ---- guess what you like, after the last episode ----

    protected void getGuessLikeData(String orderUrl) {
        if (TextUtils.isEmpty(orderUrl)) {
            return;
        }
        Uri uri = Uri.parse(orderUrl);
        CustomizationRecommendParameter param = new CustomizationRecommendParameter();
        param.contentid = uri.getQueryParameter("contentid");
        param.programid = uri.getQueryParameter("programid");
        param.type = contentType == 7 ? "cartoon" : "video";
        CustomizatonUtil.getRecommendsLike(mActivity, param, new IHandleCustomizationRecommendResult() {
            @Override
            public void onGetSuccess(final CustomizationInfo info) {
                customizaitionInfo = info;
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (info != null && info.items != null && info.items.length > 0
                                && FullScreenToggle.isFull(mActivity)) {
                            setVisible(R.id.guess_like, true);
                        }
                    }
                });
            }

            @Override
            public void onGetFailure(String code) {
                AspLog.d(TAG, "guess like failed " + code);
            }
        });
    }

    // ---- progress and buffering ----

    private final Runnable mProgressAction = new Runnable() {
        @Override
        public void run() {
            if (mVideoPlayerView != null && videoPrepared && !completed && !error) {
                if (mVideoPlayerView.isPlaying()) {
                    watched = mVideoPlayerView.getCurrentPosition();
                    int d = mVideoPlayerView.getDuration();
                    if (d > 0) {
                        duration = d;
                    }
                }
                updateProgress();
            }
            mHandler.postDelayed(this, TICK);
        }
    };

    protected void startProgressThread() {
        ensureHandler();
        mHandler.removeCallbacks(mProgressAction);
        mHandler.post(mProgressAction);
    }

    protected void stopProgressThread() {
        if (mHandler != null) {
            mHandler.removeCallbacks(mProgressAction);
        }
    }

    private void updateProgress() {
        if (mVC == null || mUserSeeking) {
            return;
        }
        for (int id : new int[] {R.id.mmProgress, R.id.mmProgress1}) {
            View v = getView(id);
            if (v instanceof SeekBar) {
                SeekBar bar = (SeekBar) v;
                bar.setMax(Math.max(duration, 0));
                bar.setProgress(Math.max(watched, 0));
                if (mVideoPlayerView != null) {
                    bar.setSecondaryProgress(duration * mVideoPlayerView.getBufferPercentage() / 100);
                }
            }
        }
        for (int id : new int[] {R.id.hasPlayed, R.id.hasPlayed1}) {
            View v = getView(id);
            if (v instanceof TextView) {
                ((TextView) v).setText(formatTime(watched));
            }
        }
        for (int id : new int[] {R.id.duration, R.id.duration1}) {
            View v = getView(id);
            if (v instanceof TextView) {
                ((TextView) v).setText(formatTime(duration));
            }
        }
    }

    /**
     * Shows the loading sign until the position moves. type 1 is the first buffering of an item,
     * which also shows the loading text.
     */
    protected void startBufferThread(int type) {
        ensureHandler();
        stopBufferThread();
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setVisible(R.id.video_loading_process, true);
            }
        });
        setVisible(R.id.loading_process, type == 1);
        mLastBufferPosition = -1;
        mBufferAction = new Runnable() {
            @Override
            public void run() {
                if (mVideoPlayerView != null && videoPrepared && mVideoPlayerView.isPlaying()) {
                    int pos = mVideoPlayerView.getCurrentPosition();
                    if (mLastBufferPosition >= 0 && pos != mLastBufferPosition) {
                        stopBufferThread();
                        return;
                    }
                    mLastBufferPosition = pos;
                }
                mHandler.postDelayed(this, TICK);
            }
        };
        mHandler.postDelayed(mBufferAction, TICK);
    }

    protected void stopBufferThread() {
        if (mHandler != null && mBufferAction != null) {
            mHandler.removeCallbacks(mBufferAction);
        }
        mBufferAction = null;
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setVisible(R.id.video_loading_process, false);
                setVisible(R.id.loading_process, false);
            }
        });
    }

    /** Takes the player's events for the item playing. */
    protected class VideoEventListener implements MediaPlayer.OnCompletionListener,
            MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener,
            MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnInfoListener,
            MediaPlayer.OnSeekCompleteListener {

        private boolean current() {
            return mEventListener == this;
        }

        @Override
        public void onPrepared(MediaPlayer mp) {
            if (!current()) {
                return;
            }
            videoPrepared = true;
            error = false;
            completed = false;
            int d = mVideoPlayerView.getDuration();
            if (d > 0) {
                duration = d;
            }
            if (mUserPaused) {
                mVideoPlayerView.pause();
            } else {
                mVideoPlayerView.start();
                videoPlaying = true;
            }
            if (!fullScreenOnly && mOrientationEventListener != null) {
                mOrientationEventListener.registerMe();
            }
            startProgressThread();
            updateInfo(null);
            updateControlPanel();
            showControlPannelAndDisappear(PANEL_SHOW_TIME);
        }

        @Override
        public void onCompletion(MediaPlayer mp) {
            if (!current()) {
                return;
            }
            completed = true;
            videoPlaying = false;
            if (duration > 0) {
                watched = duration;
            }
            stopProgressThread();
            stopBufferThread();
            notifyPlayedTime();
            setCurrentItemState(0);
            updatePausePlay(true);
            if (mCompletionListener != null) {
                mCompletionListener.OnCompletion(PlayerController.this);
            }
            onComplete();
        }

        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            if (!current()) {
                return true;
            }
            error = true;
            videoPlaying = false;
            stopProgressThread();
            stopBufferThread();
            notifyPlayedTime();
            if (!PlayerController.this.onError(what)) {
                return true;
            }
            showErrorPic(0);
            return true;
        }

        @Override
        public void onBufferingUpdate(MediaPlayer mp, int percent) {
            updateProgress();
        }

        @Override
        public boolean onInfo(MediaPlayer mp, int what, int extra) {
            if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                startBufferThread(0);
            } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                stopBufferThread();
            }
            return false;
        }

        @Override
        public void onSeekComplete(MediaPlayer mp) {
            setVisible(R.id.mmSeekInfo, false);
        }
    }
}
