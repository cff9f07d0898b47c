/*
 * Wraps a VR video player view behind the IVideoView interface, so callers can drive it like a
 * standard video view with MediaPlayer-style listeners. setVideoURI and openVideoPath store the
 * path, and initVR resets the player and loads the path, leaving playState at preparing. The inner
 * PlayerListener receives the library callbacks, moves playState forward and passes each event on
 * to the matching listener field. playState tracks what the player has reached and targetState
 * what callers asked for, so a start or seekTo issued while preparing is held and replayed in
 * onPrepared. Callbacks pass null where a MediaPlayer is expected, so supplied listeners must not
 * use that argument.
 */
package elmero.video.widget;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.ixvevik.player.IMGPlayer;
import com.ixvevik.player.IMGPlayerListener;
import com.ixvevik.player.view.MGVRVideoView;

public class VrVideoView extends MGVRVideoView implements IVideoView {

    private String videoPath;
    /**
     * The first element of each of these two arrays is applied as the default mode, both at
     * construction and again on every initVR.
     */
    private MGVRDisplayMode[] displayModes = {MGVRDisplayMode.MGVR_NORMAL,
            MGVRDisplayMode.MGVR_GLASS};
    private MGVRInteractiveMode[] interactiveModes = {MGVRInteractiveMode.MGVR_MOTION,
            MGVRInteractiveMode.MGVR_TOUCH,
            MGVRInteractiveMode.MGVR_MOTION_WITH_TOUCH};
    /**
     * Zero means no seek is pending, so a request to seek to position 0 during preparation is not
     * replayed.
     */
    private int pendingSeekPosition;// 播放准备阶段，外部调用seek，需暂存seek的值

    // 播放状态：-1 error, 0 idle, 1 preparing, 2 prepared, 3 playing, 4 pause, 5 playback completed.
    private int playState = 0;
    /**
     * Holds the state callers want, using the same codes as playState; onPrepared starts playback
     * only when this is 3.
     */
    private int targetState = 0;
    /**
     * -1 marks the duration as unknown; getDuration caches the first positive value until a stop
     * or reset.
     */
    private int duration; // 播放总时长

    private IMGPlayerListener playerListener;

    public VrVideoView(Context context) {
        this(context, null);
    }

    public VrVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Applies the default interactive and display modes and the player options, then registers the
     * one PlayerListener that drives the state fields.
     */
    public VrVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // params
        switchInteractiveMode(interactiveModes[0]);
        switchDisplayMode(displayModes[0]);
        setEnableHWDecoder(true);
        setBufferingTimeLimit(300);
        setHlsQuickStartEnable(true);
        setMediaController(null);
        setHlsAutoGslb(true);
        setKeepAlive(true);
        // listener
        playerListener = new PlayerListener();
        registerListener(playerListener);
        playState = 0;
        targetState = 0;
    }

    /**
     * Clears any pending seek so that a seek requested for the previous video is not applied to
     * the new one, then reloads through initVR.
     */
    private void openVideoPath(String videoPath) {
        this.videoPath = videoPath;
        pendingSeekPosition = 0;
        initVR();
        requestLayout();
        invalidate();
    }

    /**
     * Resets the player and opens the current video path.
     */
    private void initVR() {
        // With no path there is nothing to load, so both states are left unchanged.
        if (TextUtils.isEmpty(videoPath)) {
            return;
        }
        if (this != null) {
            // The reset puts both states at idle, so any targetState a caller wants must be set
            // after this method returns, as start does.
            stopAndReset();
        }
        getCurContType();
        // video config
        switchInteractiveMode(interactiveModes[0]);
        switchDisplayMode(displayModes[0]);

        setVideoPath(videoPath);
        // Preparing (1) makes createVRLibrary return false until onPrepared, so start and seekTo
        // are deferred in the meantime.
        playState = 1;
    }

    @Override
    public void setBufferingUpdateListener(MediaPlayer.OnBufferingUpdateListener bufferingUpdateListener) {
        this.bufferingUpdateListener = bufferingUpdateListener;
    }

    @Override
    public void setInfoListener(MediaPlayer.OnInfoListener infoListener) {
        this.infoListener = infoListener;
    }

    @Override
    public void setSeekListener(MediaPlayer.OnSeekCompleteListener seekCompleteListener) {
        this.seekCompleteListener = seekCompleteListener;
    }

    @Override
    public void setOnCompletionListener(MediaPlayer.OnCompletionListener completionListener) {
        this.completionListener = completionListener;
    }

    @Override
    public void setOnPreparedListener(MediaPlayer.OnPreparedListener preparedListener) {
        this.preparedListener = preparedListener;
    }

    @Override
    public void setOnErrorListener(MediaPlayer.OnErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    @Override
    public void pause() {
        // Only a ready player that is actually playing gets paused; otherwise only targetState
        // changes, which keeps onPrepared from starting playback on its own.
        if (createVRLibrary()) {
            if (isPlaying()) {
                getCurrentPosition();
                super.pause();
                playState = 4;
            }
        }
        targetState = 4;
        setKeepScreenOn(false);
    }

    @Override
    public boolean isPlaying() {
        return super.isPlaying();
    }

    @Override
    public void stopPlayback() {
        // Unlike stopAndReset, this also clears the keep-screen-on flag that start set.
        playState = 0;
        targetState = 0;
        setKeepScreenOn(false);
        duration = -1;
        super.stopPlayback();
    }

    @Override
    public void start() {
        // When the player is not ready (error, idle or preparing), the video is reloaded instead.
        // targetState 3 is set afterwards so that onPrepared starts playback once loading
        // finishes, because the reset inside initVR clears targetState.
        if (createVRLibrary()) {
            super.start();
            playState = 3;
        } else {
            initVR();
        }
        targetState = 3;
        setKeepScreenOn(true);
    }


    @Override
    public void pause4Toggle() {
        pause();
    }

    @Override
    public void setSeekAtStart(int msec) {
        super.setSeekAtStart(msec);
    }

    @Override
    public void seekTo(int msec) {
        if (this != null) {
            // In a ready state the seek goes straight to the player; otherwise it is kept in
            // pendingSeekPosition for onPrepared, and a later call overwrites an earlier one.
            if (createVRLibrary()) {
                pendingSeekPosition = 0;
                super.seekTo(msec);
            } else {
                pendingSeekPosition = msec;
            }
        }
    }

    @Override
    public int getCurrentPosition() {
        return this != null ? super.getCurrentPosition(): 0;
    }

    @Override
    public int getDuration() {
        // The first positive value read from the player is cached, while zero or a negative value
        // is read again on the next call; when the player is not ready, -1 is returned and the
        // cache is cleared.
        if (createVRLibrary()) {
            if (duration > 0) {
                return duration;
            }
            duration = super.getDuration();
            return duration;
        } else {
            duration = -1;
            return duration;
        }
    }

    @Override
    public void stopAndReset() {
        if (this != null) {
            super.stopPlayback();
        }
        playState = 0;
        targetState = 0;
        duration = -1;
    }

    @Override
    public void resetParams() {
    }

    @Override
    public int getBufferPercentage() {
        return this != null ? bufferPercentage : 0;
    }

    @Override
    public boolean canPause() {
        return true;
    }

    @Override
    public boolean canSeekBackward() {
        return true;
    }

    @Override
    public boolean canSeekForward() {
        return true;
    }

    /**
     * 判断播放器是否处于可播放状态（非error、idle、preparing）
     * @return
     */
    private boolean createVRLibrary() {
        // Prepared (2), playing (3), paused (4) and completed (5) all return true here.
        return (playState != -1) && (playState != 0) && (playState != 1);
    }

    final class PlayerListener implements IMGPlayerListener {

        @Override
        public final void onPrepared(IMGPlayer player) {
            // playState must become 2 before the pending seek and start run, because both check
            // createVRLibrary and would otherwise defer the seek or reload again.
            playState = 2;
            if (preparedListener != null) {
                preparedListener.onPrepared(null);
            }
            int seekTo = pendingSeekPosition;
            // In the ready state, seekTo sends the seek to the player and resets
            // pendingSeekPosition to 0.
            if (seekTo != 0) {
                seekTo(seekTo);
            }
            int targetState = VrVideoView.this.targetState;
            if (targetState == 3) {
                start();
            }
        }

        @Override
        public final void onBufferingUpdate(final IMGPlayer player, final int percent) {
            bufferPercentage = percent;
            if (bufferingUpdateListener != null) {
                bufferingUpdateListener.onBufferingUpdate(null, bufferPercentage);
            }
        }

        @Override
        public final void onPlayPercent(final IMGPlayer player, final int playPercent) {
            // none impl
        }

        @Override
        public final void onSeekComplete(final IMGPlayer player) {
            if (seekCompleteListener != null) {
                seekCompleteListener.onSeekComplete(null);
            }
        }

        @Override
        public final void onVideoSizeChanged(final IMGPlayer player, final int videoWidth, final int videoHeight,
                final int sarNum, final int sarDen) {
        }

        @Override
        public final boolean onError(final IMGPlayer player, final int what, final int extra) {
            // Both states go to -1, so a later start reloads the video through initVR; this method
            // returns true whether or not a listener is set.
            playState = -1;
            targetState = -1;
            /* If an error handler has been supplied, use it and finish. */

            if (errorListener != null) {
                errorListener.onError(null, what, extra);
            }

            return true;
        }

        @Override
        public final boolean onInfo(final IMGPlayer player, final int what, final int extra) {
            if (infoListener != null) {
                infoListener.onInfo(null, what, extra);
            }
            return false;
        }

        @Override
        public final boolean onBitrateChangeReq(IMGPlayer player, int bitrate, int resolutions) {
            return false;
        }

        @Override
        public final boolean dataCallback(IMGPlayer player, int dataType, int size, byte[] data) {
            return false;
        }

        @Override
        public final void onAudioRenderDataCallback(IMGPlayer player, byte[] data) {
        }

        @Override
        public final void onCompletion(IMGPlayer player, int rawStatus) {
            // Completed (5) still counts as ready, so a start after completion calls the player's
            // start directly instead of reloading.
            playState = 5;
            targetState = 5;
            if (completionListener != null) {
                completionListener.onCompletion(null);
            }
        }
    }

    private MediaPlayer.OnBufferingUpdateListener bufferingUpdateListener;
    private MediaPlayer.OnInfoListener infoListener;
    private MediaPlayer.OnSeekCompleteListener seekCompleteListener;
    private MediaPlayer.OnCompletionListener completionListener;
    /**
     * Holds the last percentage reported by onBufferingUpdate, which getBufferPercentage returns.
     */
    private int bufferPercentage;
    private MediaPlayer.OnPreparedListener preparedListener;
    private MediaPlayer.OnErrorListener errorListener;

    @Override
    public void setVideoURI(Uri uri){
        if (uri.toString().startsWith("file:")){
            openVideoPath("file://" + Uri.decode(uri.toString()).substring(7));
        } else {
            openVideoPath(uri.toString());
        }
    }
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Returns true whatever the superclass returns, so this view claims every touch sequence
        // and later events in it keep arriving here.
        super.dispatchTouchEvent(ev);
        return true;
    }
}
