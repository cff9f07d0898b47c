/*
 * Plays VR video by having VRLibrary render into a GL view that this view adds to itself, while
 * the player sends frames to a Surface the library hands back. setVideoPath builds the GL view and
 * library first; the library's surface-ready callback then stores the Surface, and start attaches
 * it to the player. PlayerListener and that callback share currentState and targetState (2
 * prepared, 3 play wanted, 6 complete, -1 error) to decide when playback may begin. Detaching from
 * the window tears down the GL view and library; reattaching rebuilds them, and the next
 * surface-ready callback restarts playback.
 */
package com.ixvevik.player.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.widget.FrameLayout;

import com.cmcc.vrlib.VRLibrary;
import com.cmcc.vrlib.constants.DisplayMode;
import com.cmcc.vrlib.constants.InteractiveMode;
import com.cmcc.vrlib.listeners.IGestureListener;
import com.cmcc.vrlib.listeners.INotSupportCallback;
import com.cmcc.vrlib.listeners.IOnSurfaceReadyCallback;
import com.ixvevik.player.IMGPlayer;
import com.ixvevik.player.MGLogUtil.MGLog;

/**
 * 播放VR视频的View
 */
public class MGVRVideoView  extends MGBaseVideoView {

    private static final String TAG = "MGVRVideoView";

    // VR
    private VRLibrary vrLibrary;

    /**
     * Stays null until the library's onSurfaceReady runs; start and setVideoVisual hand it to the
     * player, and onPrepared waits for it before auto-starting.
     */
    private Surface surface = null;

    /**
     * getValue is passed unchanged to VRLibrary.switchInteractiveMode, so these numbers are the
     * mode codes the library receives.
     */
    public enum MGVRInteractiveMode {
        MGVR_MOTION(1001),
        MGVR_TOUCH(1002),
        MGVR_MOTION_WITH_TOUCH(1003);

        private int value;

        private MGVRInteractiveMode(int i) {
            value = i;
        }

        public int getValue(){
            return value;
        }
    }
    /**
     * getValue is passed unchanged to VRLibrary.switchDisplayMode, so these numbers are the
     * display codes the library receives.
     */
    public enum MGVRDisplayMode {
        MGVR_NORMAL(1101),
        MGVR_GLASS(1102);

        private int value;

        private MGVRDisplayMode(int i) {
            value = i;
        }

        public int getValue(){
            return value;
        }
    }
    /**
     * Keeps this view's size and state fields in step with player events; most handlers call the
     * base handler first.
     */
    private class PlayerListener extends MGBaseVideoView.BasePlayerListener {

        PlayerListener() {
            super();
        }
        @Override
        public void onPlayPercent(IMGPlayer player, int percent) {

        }

        @Override
        public boolean dataCallback(IMGPlayer player, int dataType, int size,
                                    byte[] data) {
            super.dataCallback(player, dataType, size, data);
            // Returns false whatever the base handler returned.
            return false;
        }

        @Override
        public void onAudioRenderDataCallback(IMGPlayer player, byte[] data) {
            super.onAudioRenderDataCallback(player, data);
        }

        @Override
        public boolean onBitrateChangeReq(IMGPlayer player, int bitrateReq,
                                          int clarityIndex) {
            super.onBitrateChangeReq(player, bitrateReq, clarityIndex);
            return false;
        }

        @Override
        public void onBufferingUpdate(IMGPlayer player, int percent) {
            super.onBufferingUpdate(player, percent);
            bufferPercent = percent;
        }

        @Override
        public void onCompletion(IMGPlayer player, int percent) {
            MGLog.i(TAG,"onCompletion");
            super.onCompletion(player, percent);
            // 6: 播放完成
            currentState = 6;
            targetState  = 6;
        }

        @Override
        public boolean onError(IMGPlayer player, int what, int extra) {
            // Both branches return true; code 10000023 resets playback without touching the state
            // fields.
            MGLog.i(TAG,"Error: " + what + "," + extra + ", datasource:" + player.getDataSource());
            // 10000023: Surface丢失，重置播放
            if (10000023 == what) {
                resetPlayback();
            } else {
                super.onError(player, what, extra);
                // -1: 错误状态
                currentState = -1;
                targetState  = -1;
            }
            return true;
        }

        @Override
        public boolean onInfo(IMGPlayer player, int what, int extra) {
            super.onInfo(player, what, extra);

            // Only rendering start (3) and rotation change (10001) are acted on; other codes only
            // reach the base handler, and false is returned in every case.
            switch (what) {
                case 3:
                    onRenderingStart();
                    MGLog.i(TAG,"MEDIA_INFO_VIDEO_RENDERING_START:");
                    break;
                case 10001:
                    videoRotation = extra;
                    MGLog.i(TAG,"MEDIA_INFO_VIDEO_ROTATION_CHANGED: " + extra);
                    break;
            }
            return false;
        }

        @Override
        public void onPrepared(IMGPlayer player) {
            MGLog.i(TAG,"onPrepared() " + player.getVideoWidth() + "x" + player.getVideoHeight() + "cached:" + player.getVideoCachedDuration());
            super.onPrepared(player);

            // A zero width or height marks the size unknown and skips any ad.
            if (0 == player.getVideoWidth() || 0 == player.getVideoHeight()) {
                sizeUnknown = true;
                if (adPresenter != null) {
                    adPresenter.skipAd();
                }
            }

            // 2: 已准备
            currentState = 2;

            videoWidth = player.getVideoWidth();
            videoHeight = player.getVideoHeight();

            // With a known size, auto-start needs a surface; if it is still null, onSurfaceReady
            // later starts playback because currentState is 2 and targetState is 3. With an
            // unknown size, playback starts without checking the surface.
            if (!sizeUnknown) {
                MGLog.i(TAG,"video size: " + videoWidth + "/" + videoHeight);
                if (null != surface) {
                    // 3: 目标状态为播放
                    if (targetState == 3) {

                        start();
                        if (null != mediaController) {
                            mediaController.show();
                        }
                    } else if (!isPlaying()
                            && (getCurrentPosition() > 0)) {
                        if (null != mediaController) {
                            mediaController.show(0);
                        }
                    }
                }
            } else {
                if (targetState == 3) {
                    start();
                }
            }

        }

        @Override
        public void onSeekComplete(IMGPlayer player) {
            super.onSeekComplete(player);
        }

        @Override
        public void onVideoSizeChanged(IMGPlayer player, int width, int height, int sarNum, int sarDen) {
            MGLog.i(TAG,"onVideoSizeChanged");
            super.onVideoSizeChanged(player, width, height, sarNum, sarDen);

            // The new size is recorded only when a surface exists, so a change that arrives before
            // the surface is not stored and the same values still count as a change next time.
            if (videoWidth != width || videoHeight != height
                    || videoSarNum != sarNum || videoSarDen != sarDen) {
                if (null != surface) {
                    videoWidth   = width;
                    videoHeight  = height;
                    videoSarNum = sarNum;
                    videoSarDen = sarDen;
                    MGLog.i(TAG,"setVideoSize " + videoWidth + "x" + videoHeight);
                    updateVideoSize();
                    if (null != mediaController) {
                        mediaController.setAnchorView(MGVRVideoView.this);
                    }
                    requestLayout();
                }
            }
        }

    }

    /**
     * Every constructor runs initVideoView after the base constructor.
     */
    public MGVRVideoView(Context context) {
        super(context);
        initVideoView(context);
    }

    public MGVRVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initVideoView(context);
    }

    public MGVRVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initVideoView(context);
    }

    /**
     * Returns null while no library exists, i.e. before setVideoPath or after a detach; unknown
     * library codes map to MGVR_NORMAL.
     */
    public MGVRDisplayMode getDisplayMode() {
        MGVRDisplayMode retVal = null;
        if(vrLibrary != null){
            int mode = vrLibrary.getDisplayMode();
            switch(mode) {
                case DisplayMode.DISPLAY_MODE_NORMAL:
                    retVal = MGVRDisplayMode.MGVR_NORMAL;
                    break;
                case DisplayMode.DISPLAY_MODE_GLASSES:
                    retVal = MGVRDisplayMode.MGVR_GLASS;
                    break;
                default:
                    retVal = MGVRDisplayMode.MGVR_NORMAL;
                    break;
            }
        }
        return retVal;
    }



    /**
     * Returns null without a library; unknown library codes map to MGVR_MOTION.
     */
    public  MGVRInteractiveMode getInteractiveMode() {
        MGVRInteractiveMode retVal = null;
        if (vrLibrary != null) {
            int mode = vrLibrary.getInteractiveMode();
            switch (mode) {
                case InteractiveMode.INTERACTIVE_MODE_MOTION:
                    retVal = MGVRInteractiveMode.MGVR_MOTION;
                    break;
                case InteractiveMode.INTERACTIVE_MODE_TOUCH:
                    retVal = MGVRInteractiveMode.MGVR_TOUCH;
                    break;
                case InteractiveMode.INTERACTIVE_MODE_MOTION_WITH_TOUCH:
                    retVal = MGVRInteractiveMode.MGVR_MOTION_WITH_TOUCH;
                    break;
                default:
                    retVal = MGVRInteractiveMode.MGVR_MOTION;
                    break;
            }
        }
        return retVal;
    }

    /**
     * 让VRVideoView中的VRLibrary响应触摸事件
     * @param event
     * @return true 返回事件被消费，false 返回事件未被消费
     */
    public boolean handleTouchEvent(MotionEvent event) {
        // Reports false (not consumed) when no library exists.
        return vrLibrary != null && vrLibrary.handleTouchEvent(event);
    }

    /**
     * 是否支持Motion模式
     */
    public boolean isMotionModeSupportted() {
        // Motion support means only that the device has a rotation-vector sensor.
        boolean retVal = false;
        SensorManager mSensorManager = (SensorManager) this.getContext().getSystemService(Context.SENSOR_SERVICE);
        if (mSensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR) == null) {
            retVal =  false;
            MGLog.d(TAG,"Rotation Vector Sensor not found");
        }else {
            retVal = true;
        }

        return retVal;
    }


    /**
     * Remembered so initVR can apply it again to each library built after a reattach.
     */
    boolean antiModeEnabled = false;

    /**
     * 设置是否开启EyePick
     *
     * @param eyePickEnable true 开启， false 关闭
     */
    public void setEyePickEnable(boolean eyePickEnable) {
        // Without a library the setting is dropped, not stored for the next library.
        if(vrLibrary != null) {
            vrLibrary.setEyePickEnable(eyePickEnable);
        }

    }

    /**
     * 是否开启EyePick
     */
    public boolean isEyePickEnable() {
        return vrLibrary != null && vrLibrary.isEyePickEnable();

    }

    /**
     * 切换交互模式，仅在支持Motion模式时生效
     * @param mode
     */
    public void switchInteractiveMode(MGVRInteractiveMode mode) {
        // The sensor check applies to every mode, so on a device without a rotation-vector sensor
        // a switch to MGVR_TOUCH is ignored too; the context must be an Activity or the cast
        // throws.
        if(isMotionModeSupportted() && vrLibrary != null) {
            vrLibrary.switchInteractiveMode((Activity) getContext(), mode.getValue());
        }
    }

    /**
     * 切换单眼(normal)模式或者双眼(glass)模式
     * @param mode MGVRDisplayMode.MGVR_NORMAL 或者 MGVRDisplayMode.MGVR_GLASS
     */
    public void switchDisplayMode(MGVRDisplayMode mode) {
        // The context must be an Activity or the cast throws.
        if(vrLibrary != null) {
            vrLibrary.switchDisplayMode((Activity) getContext(), mode.getValue());
        }
    }



    /**
     * Stores the surface the VR library renders into. After a detach and reattach the GL view and
     * library are rebuilt, so this clears the detached flag and restarts playback once the new
     * surface is ready. A player prepared before its surface came, and meant to play, starts here.
     */
    private IOnSurfaceReadyCallback iOnSurfaceReadyCallback = new IOnSurfaceReadyCallback() {
            @Override
            public void onSurfaceReady(Surface s) {
                MGLog.d(TAG,"onSurfaceReady");
                surface = s;
                if (detached) {
                    detached = false;
                    start();
                } else if (currentState == 2 && targetState == 3) {
                    start();
                }
            }
        };

    /**
     * Builds the library, applies the stored anti-distortion flag, then calls onResume so the new
     * library is active at once.
     */
    private void initVR() {
        MGLog.d(TAG,"initVR");
        vrLibrary = createVRLibrary();
        if(vrLibrary != null) {
            vrLibrary.setAntiDistortionEnabled(antiModeEnabled);
            vrLibrary.onResume(getContext());
        }
    }

    private VRLibrary createVRLibrary() {
            MGLog.d(TAG,"createVRLibrary");
            // Each build starts in normal display and touch interaction, so modes switched earlier
            // do not carry over a rebuild; glView must be a GLSurfaceView for the cast to succeed,
            // and a click toggles the controller.
            VRLibrary vrLibrary = VRLibrary.with((Activity) getContext())
                    .displayMode(DisplayMode.DISPLAY_MODE_NORMAL)     // 显示模式
                    .interactiveMode(InteractiveMode.INTERACTIVE_MODE_TOUCH)    // 交互模式
                    .asVideo(iOnSurfaceReadyCallback)
                    .ifNotSupport(new INotSupportCallback() {       // 不支持VR模式回调
                        @Override
                        public void onNotSupport(int mode) {
                            String tip = mode == InteractiveMode.INTERACTIVE_MODE_MOTION
                                    ? "onNotSupport:MOTION" : "onNotSupport:" + String.valueOf(mode);
                            MGLog.d(TAG,tip);
                        }
                    })
                    .listenGesture(new IGestureListener() {
                        @Override
                        public void onClick(MotionEvent e) {
                           toggleController();

                        }
                    })
                    .build((GLSurfaceView)glView);

        return vrLibrary;
    }


    @Override
    protected void createGLView() {

        // The null guard lets setVideoPath and onAttachedToWindow both call this; the view and
        // library are built only once until a detach sets glView back to null.
        if(glView == null) {

            glView = new GLRenderView(getContext());
            glView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));

            addView(glView);
            initVR();

        }
    }

    @Override
    protected void attachController(){
        // The controller is anchored to the GL view when one exists and enabled according to
        // canPlaybackState.
        if(player != null && mediaController != null) {
            mediaController.setMediaPlayer(this);

            if(glView != null) {
                mediaController.setAnchorView(glView);
            }
            mediaController.setEnabled(canPlaybackState());
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // A repeated detach without a reattach in between does nothing.
        if(detached) {
            return;
        }

        if(glView != null) {
            removeView(glView);


            // onDestroy must run before vrLibrary is nulled, because it calls vrLibrary.onDestroy
            // only while the field is set.
            onDestroy();
            glView = null;
            vrLibrary = null;
        }
        // Set even when no GL view existed, so the next attach builds one.
        detached = true;
    }

    private boolean detached = false;

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Orientation changes reach the library only when the context is an Activity.
        if(vrLibrary != null ) {
            if(getContext() instanceof Activity) {
                vrLibrary.onOrientationChanged(((Activity) getContext()));
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Rebuilds only after a detach; on the first attach the GL view waits for setVideoPath.
        if(detached) {
            createGLView();
        }
    }

    @Override
    public void initVideoView(Context context) {
        // The video type and this subclass's listener are set before the base initialisation runs;
        // the null check keeps an existing listener on repeated calls.
        videoType = "VR";
        if(playerListener == null) {
            playerListener = new PlayerListener();
        }
        super.initVideoView(context);
    }



    @Override
    public void initADPlayerPresenter() {

    }



    @Override
    public void onDestroy() {
        // The base is torn down first, then the library when one exists.
        super.onDestroy();
        if(vrLibrary != null) {
            MGLog.i(TAG,"onDestroy");
            vrLibrary.onDestroy();
        }

    }

    /**
     * The value is stored even without a library, so initVR applies it to the next one.
     */
    public void setAntiModeEnable(boolean antiModeEnable){
        if(vrLibrary != null) {
            vrLibrary.setAntiDistortionEnabled(antiModeEnable);
        }
        this.antiModeEnabled = antiModeEnable;
    }

    public boolean isAntiShakeEnabled(){
        // Reports false when no library exists.
        return vrLibrary != null ? vrLibrary.isAntiShakeEnabled() : false;
    }

    @Override
    public void setVideoPath(String videoPath) {
        MGLog.d(TAG,"setVideoPath GLLayout null, initView");


        // Building the GL view and library before the base loads the path registers the
        // surface-ready callback before any onPrepared can arrive.
        createGLView();



        super.setVideoPath(videoPath);

    }

    @Override
    public void setVideoVisual(boolean show) {
        // Hiding detaches the player from any surface; showing reattaches the stored surface,
        // which is still null before the library has reported one.
        if(show) {
            attachSurface(player, surface);
        } else {
            attachSurface(player, null);
        }
    }

    @Override
    public void start() {
        MGLog.i(TAG,"start()");

        // The surface is attached only when both it and the GL view exist; the library's onResume
        // runs after the base start on every call.
        if(glView != null && surface != null) {
            attachSurface(player, surface);
        }
        super.start();
        if(vrLibrary != null) {
            vrLibrary.onResume(getContext());
        }

    }

}
