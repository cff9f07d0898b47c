/*
 * Turns touches on the player surface into volume, brightness and seek changes, and turns taps
 * into showing or hiding the control panel. onTouch stores the down position, then on each move
 * picks a steep vertical drag (volume on the right half, brightness on the left) or otherwise a
 * horizontal seek; mTouchAction locks the first action chosen for the rest of the gesture. A seek
 * only previews its target until ACTION_UP, when doSeekTouch runs again with confirm set. The
 * controller provides the views, audio manager, lock flag, watched position and hint display.
 */
package cn.zendarel.video.activity;

import android.app.Activity;
import android.media.AudioManager;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

public class PlayerTouchHandler implements View.OnTouchListener {
    private PlayerController mController;
    private Activity mActivity;
    private static final int TOUCH_NONE = 0;
    private static final int TOUCH_VOLUME = 1;
    private static final int TOUCH_BRIGHTNESS = 2;
    private static final int TOUCH_SEEK = 3;
    private int mAudioMax;
    /**
     * Locks a gesture to one action: reset to TOUCH_NONE on down, then set by whichever of the
     * volume, brightness or seek paths acts first; the other paths return early while it holds a
     * different value.
     */
    private int mTouchAction = TOUCH_NONE;
    /**
     * -1 means no gesture is in progress, so the deltas stay zero until ACTION_DOWN stores a
     * position; mVol is a float so fractional volume steps add up across moves.
     */
    private float mTouchY = -1f, mTouchX = -1f, mVol;
    /**
     * Cleared after the first brightness gesture, so the window brightness is seeded from the
     * system setting only once per handler.
     */
    private boolean mIsFirstBrightnessGesture = true;
    /** 0：电影  1： 单独vr播放 */
    public int type = 0;

    /** smaller screen dimension, used to scale vertical gestures */
    private int mSurfaceYDisplayRange;
    /**
     * Y at ACTION_DOWN; how far the finger has risen since then sets the seek divisor.
     */
    private float mInitTouchY;
    /**
     * When false, doSeekTouch returns at once and horizontal drags change nothing.
     */
    private boolean mIsEnableSeekProgress = true;

    public PlayerTouchHandler(Activity activity, PlayerController controller) {
        mActivity = activity;
        mController = controller;
        View view = (View) mController.mContainer.getVideoView();
        view.setOnTouchListener(this);

        // 初始化音量
        AudioManager am = mController.getAudioManager();
        mAudioMax = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }

    /**
     * With type 1 the listener is attached to the VR button instead of the video view, and seeks
     * read the VR view's duration.
     */
    public PlayerTouchHandler(Activity activity, PlayerController controller, int type) {
        mActivity = activity;
        mController = controller;
        this.type = type;
        if (type == 1) {
            View view = mController.mContainer.getBtnVrView();
            view.setOnTouchListener(this);
        } else {
            View view = (View) mController.mContainer.getVideoView();
            view.setOnTouchListener(this);
        }
        // 初始化音量
        AudioManager am = mController.getAudioManager();
        mAudioMax = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean isSuccess = true;
        // 如果已锁屏则点击屏幕后显示锁屏按钮
        if (mController.locked) {
            if (event.getAction() == MotionEvent.ACTION_UP && type != 1) {
                mController.toggleControlPannel();
            }
            return false;
        }
        DisplayMetrics screen = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(screen);

        // 初始化数据
        if (mSurfaceYDisplayRange == 0) {
            mSurfaceYDisplayRange = Math.min(screen.widthPixels, screen.heightPixels);
        }

        float touchTurn = 0f, touchTurnX = 0f;
        // Deltas are measured from the stored position; on a new ACTION_DOWN they are zero because
        // ACTION_UP set both fields back to -1.
        if ((mTouchX != -1f && mTouchY != -1f)) {
            touchTurn = event.getRawY() - mTouchY;
            touchTurnX = event.getRawX() - mTouchX;
        }
        // With no horizontal movement the ratio is Infinity, or NaN when both deltas are zero; NaN
        // fails the > 2 test below, so that move takes the seek path.
        float touchTurnRatio = Math.abs(touchTurn / touchTurnX);
        // Horizontal drag converted from pixels to centimetres: pixels / xdpi gives inches, times
        // 2.54.
        float touchTurnXMM = touchTurnX / screen.xdpi * 2.54f;
        // Seek divisor of at least 1 that grows as the finger rises above its down point; one inch
        // up gives (1 + 0.5) * 2 = 3, so the seek offset shrinks to a third.
        float dragingContrast = Math.max(1, ((mInitTouchY - event.getRawY())
                / screen.xdpi + 0.5f) * 2);

        // Touch down
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mTouchY = mInitTouchY = event.getRawY();
                mVol = mController.getAudioManager().getStreamVolume(AudioManager.STREAM_MUSIC);
                mTouchAction = TOUCH_NONE;
                mTouchX = event.getRawX();
                break;

            // Moving
            case MotionEvent.ACTION_MOVE:
                // No volume/brightness action if coef < 2
                if (mTouchAction != TOUCH_SEEK
                		// fabs > 2 有可能触发滑动
                        && touchTurnRatio > 2 ) {
                    // Vertical steps under 5% of the short side are dropped without moving the
                    // stored position, so small moves add up until they pass it; on a 1080-pixel
                    // side that is 54 pixels.
                    if (Math.abs(touchTurn / mSurfaceYDisplayRange) < 0.05) {
                        return false;
                    }
                    // The stored position moves only after a vertical step, which makes touchTurn
                    // incremental for volume and brightness; during a seek it stays at the down
                    // point, so the horizontal offset is the whole drag.
                    mTouchY = event.getRawY();
                    mTouchX = event.getRawX();
                    // Adjust the volume
                    if ((int)mTouchX > screen.widthPixels / 2) {
                        doVolumeTouch(touchTurn);
                        mController.hideControlPannel();
                    }

                    // Adjust the brightness
                    if ( (int)mTouchX < screen.widthPixels / 2) {
                        doBrightnessTouch(touchTurn);
                        mController.hideControlPannel();
                    }
                    break;
                }
                // Reached by a seek already in progress or by a move too shallow for volume or
                // brightness.
                doSeekTouch(Math.round(dragingContrast), touchTurnXMM, false);
                break;

            // Moving up
            case MotionEvent.ACTION_UP:
                // Tapping
                mTouchX = -1f;
                mTouchY = -1f;
                // A gesture that never locked an action counts as a tap.
                if (mTouchAction == TOUCH_NONE) {
                    mController.toggleControlPannel();
                }

                // touchTurnXMM was computed before the position reset above, so the confirmed seek
                // uses the final drag distance.
                if (mTouchAction == TOUCH_SEEK) {
                    doSeekTouch(Math.round(dragingContrast), touchTurnXMM, true);
                }
                break;
            default:
                break;
        }
        return isSuccess;
    }

    public void setIsSeekProgressEnable(boolean isEnable) {
        mIsEnableSeekProgress = isEnable;
    }

    private void doSeekTouch(int dragingContrast, float touchTurnXMM, boolean confirm) {

        if (!mIsEnableSeekProgress) {
            return;
        }
        if (!mController.isPlaying()) {
            return;
        }
        dragingContrast = dragingContrast == 0 ? 1 : dragingContrast; // Infinity
                                                                       // crash.
        if (Math.abs(touchTurnXMM) < 1) {
            return;
        }
        if (mTouchAction != TOUCH_NONE && mTouchAction != TOUCH_SEEK) {
            return;
        }
        mTouchAction = TOUCH_SEEK;
        long currentTime = 0;
        if (1 == type) {
            currentTime = mController.getContainer().getVrVideoView().getDuration();
        } else {
            currentTime = mController.getContainer().getVideoView().getDuration();
        }

        long watched = mController.watched;
        // The offset grows with the fourth power of the drag and is split by the divisor: 4 cm to
        // the right with divisor 1 gives 3000 + 600000 * 0.5^4 = 40500, and 4 cm to the left gives
        // -40500.
        int totalPadding = (int) (Math.signum(touchTurnXMM) * (3000 + 600000 * Math
                .pow((touchTurnXMM / 8), 4)) / dragingContrast);
        // 进度计算越界
        if (totalPadding > 0 && totalPadding + watched > currentTime)
            totalPadding = (int) (currentTime - watched);
        // Together with the check above, this keeps the target between 0 and the duration: a
        // forward offset is cut to duration - watched, a backward one to -watched.
        if (totalPadding < 0 && totalPadding + watched < 0)
            totalPadding = (int) -(watched);

        // 手势结束时才执行seek
        if (confirm && currentTime > 0) {
            // Only the lift, with confirm set, seeks, and only when a positive duration is known;
            // moves just update the hint.
            mController.seekToTime((int) (watched + totalPadding));
        }
        // Hint kind 2 is used for a forward target and 3 otherwise, including a zero offset.
        if (totalPadding > 0) {
            mController.showSeekHint((int) (watched + totalPadding), 2);
        } else {
            mController.showSeekHint((int) (watched + totalPadding), 3);
        }
    }

    /**
     * 处理音量变化
     * 
     * @param touchTurn
     */
    private void doVolumeTouch(float touchTurn) {
       
        if (mTouchAction == TOUCH_NONE || mTouchAction == TOUCH_VOLUME) {
            // Upward moves have a negative touchTurn and raise the volume; a drag across the whole
            // short side changes it by mAudioMax, so 108 of 1080 pixels up with a maximum of 15
            // adds 1.5.
            float turnAngle = -(touchTurn / mSurfaceYDisplayRange) * mAudioMax;
            mVol += turnAngle;
            // mVol keeps the unclamped float sum, while the applied level is clamped to
            // 0..mAudioMax and truncated.
            int add = (int) Math.min(Math.max(mVol, 0), mAudioMax);
            if (turnAngle != 0) {
                setAudioVolume(add);
            }
        }
    }

    private void setAudioVolume(int vol) {
        // 设置系统音量
        AudioManager am = mController.getAudioManager();
        am.setStreamVolume(AudioManager.STREAM_MUSIC, vol, 0);
        // 若未生效则显示系统音量界面再设置一次
        int gap = am.getStreamVolume(AudioManager.STREAM_MUSIC);
        if (vol != gap) {
            am.setStreamVolume(AudioManager.STREAM_MUSIC, vol,
                    AudioManager.FLAG_SHOW_UI);
        }

        // Setting TOUCH_VOLUME locks the rest of the gesture to volume.
        mTouchAction = TOUCH_VOLUME;
        // 更新比率
        int percent = vol * 100 / mAudioMax;
        mController.showSeekHint(percent, 0);
    }

    private void initBrightnessTouch() {
        // Falls back to 0.6 when the system setting cannot be read; the setting's 0..255 range is
        // scaled to 0..1 for the window attribute.
        float brightnesstemp = 0.6f;
        try {
            // Initialize brightness
            brightnesstemp = android.provider.Settings.System.getInt(
                    mActivity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS) / 255.0f;
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        android.view.WindowManager.LayoutParams lp = mActivity.getWindow()
                .getAttributes();
        // Seeding matters because a window without an override keeps a negative screenBrightness,
        // and changeBrightness adds its delta to the current value.
        lp.screenBrightness = brightnesstemp;
        mActivity.getWindow().setAttributes(lp);
        mIsFirstBrightnessGesture = false;
    }

    /**
     * 手势亮度调节
     */
    private void doBrightnessTouch(float touchTurn) {
        if (mTouchAction != TOUCH_NONE && mTouchAction != TOUCH_BRIGHTNESS)
            return;

        if (mIsFirstBrightnessGesture)
            initBrightnessTouch();
        mTouchAction = TOUCH_BRIGHTNESS;

        // Same upward-is-positive scaling as volume, on a 0..1 scale: a drag across the whole
        // short side changes brightness by 1.
        float turnAngle = -(touchTurn / mSurfaceYDisplayRange);
        changeBrightness(turnAngle);
    }

    /**
     * 改变亮度
     * 
     * @param delta
     */
    private void changeBrightness(float delta) {
        WindowManager.LayoutParams lp = mActivity.getWindow().getAttributes();
        float brightness = lp.screenBrightness + delta;
        // Clamped to 0.01..1, so the window brightness never reaches 0; the rounded percentage is
        // shown with hint kind 1.
        brightness = Math.min(Math.max(brightness, 0.01f), 1);
        lp.screenBrightness = brightness;
        mActivity.getWindow().setAttributes(lp);
        // 更新比率
        int percent = (Math.round(brightness * 100));
        mController.showSeekHint(percent, 1);
    }
}
