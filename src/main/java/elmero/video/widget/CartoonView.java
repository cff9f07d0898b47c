/*
 * Adapts the base MGVideoView player to the MediaPlayerControl-style IVideoView interface.
 * setVideoURI normalizes the address and opens it. The inner PlayerListener turns player events
 * into state changes, replays a seek requested during preparation, and starts playback if start()
 * came first. Caller MediaPlayer listeners are kept in fields and invoked from those events with
 * null in place of a MediaPlayer. playState and targetState are shared by the control methods and
 * the listener, and they decide whether a call reaches the base view now or is deferred.
 */
package elmero.video.widget;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.ixvevik.player.IMGPlayer;
import com.ixvevik.player.IMGPlayerListener;
import com.ixvevik.player.view.MGVideoView;

public class CartoonView extends MGVideoView implements IVideoView {

    static {
        CartoonView.class.getSimpleName();
    }

    public CartoonView(Context context, AttributeSet attrs, int style) {
        super(context, attrs, style);
        // playerListener is already assigned here because field initializers run as soon as the
        // super constructor returns, before this statement.
        registerListener(playerListener);
        setFocusable(true);
        setFocusableInTouchMode(true);
        requestFocus();
        playState = 0;
        targetState = 0;
    }

    public CartoonView(Context context) {
        this(context, null);
    }

    public CartoonView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private String videoPath;

    private void loadPath(String path) {
        videoPath = path;
        // Clearing the pending seek here drops any seekTo issued before a new source is set; only
        // seeks made after this point, while preparing, are replayed by onPrepared.
        pendingSeekPosition = 0;
        openCurrentPath();
        requestLayout();
        invalidate();
    }

    private void openCurrentPath() {
        if (TextUtils.isEmpty(videoPath))
            return;
        // release any existing instance
        if (this != null) {
            // stopAndReset also sets targetState to idle, so a freshly loaded source does not
            // start on prepare unless start() is called afterwards.
            stopAndReset();
        }
        setVideoPath(videoPath);
        playState = 1;
    }

    private MediaPlayer.OnBufferingUpdateListener bufferingUpdateListener;

    @Override
    public void setBufferingUpdateListener(MediaPlayer.OnBufferingUpdateListener bufferingUpdateListener) {
        this.bufferingUpdateListener = bufferingUpdateListener;
    }

    private MediaPlayer.OnInfoListener infoListener;

    @Override
    public void setInfoListener(MediaPlayer.OnInfoListener infoListener) {
        this.infoListener = infoListener;
    }

    private MediaPlayer.OnSeekCompleteListener seekCompleteListener;

    @Override
    public void setSeekListener(MediaPlayer.OnSeekCompleteListener seekCompleteListener) {
        this.seekCompleteListener = seekCompleteListener;
    }

    private MediaPlayer.OnCompletionListener completionListener;

    @Override
    public void setOnCompletionListener(MediaPlayer.OnCompletionListener completionListener) {
        this.completionListener = completionListener;
    }

    private MediaPlayer.OnPreparedListener preparedListener;

    @Override
    public void setOnPreparedListener(MediaPlayer.OnPreparedListener preparedListener) {
        this.preparedListener = preparedListener;
    }

    private MediaPlayer.OnErrorListener errorListener;

    @Override
    public void setOnErrorListener(MediaPlayer.OnErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    /**
     * bufferPercentage holds the last percent from onBufferingUpdate and is 0 before any update;
     * duration caches a positive length, with -1 meaning unknown.
     */
    private int bufferPercentage;
    private int duration;
    private IMGPlayerListener playerListener = new PlayerListener();

    final class PlayerListener implements IMGPlayerListener {

        private CartoonView owner = CartoonView.this;

        @Override
        public final void onPrepared(IMGPlayer mp) {
            owner.playState = 2;
            if (owner.preparedListener != null) {
                owner.preparedListener.onPrepared(null);
            }
            // Replays a seek requested while preparing; seekTo, now in playback state, clears
            // pendingSeekPosition. A stored 0 means none, so a request to seek to 0 is not
            // replayed.
            int seekToPosition = owner.pendingSeekPosition;
            if (seekToPosition != 0) {
                owner.seekTo(seekToPosition);
            }
            if (owner.targetState == 3) {
                owner.start();
            }
        }

        @Override
        public final void onPlayPercent(IMGPlayer player, int percent) {
        }

        @Override
        public final void onCompletion(IMGPlayer mp, int what) {
            // 5 is STATE_PLAYBACK_COMPLETED, which still counts as a playback state, so a later
            // start() goes to the base view instead of reopening the path.
            owner.playState = 5;
            owner.targetState = 5;
            if (owner.completionListener != null) {
                owner.completionListener.onCompletion(null);
            }
        }

        @Override
        public final void onBufferingUpdate(IMGPlayer player, int percent) {
            owner.bufferPercentage = percent;
            if (owner.bufferingUpdateListener != null) {
                owner.bufferingUpdateListener.onBufferingUpdate(null, percent);
            }
        }

        @Override
        public final void onSeekComplete(IMGPlayer mp) {
            if (owner.seekCompleteListener != null) {
                owner.seekCompleteListener.onSeekComplete(null);
            }
        }

        @Override
        public final void onVideoSizeChanged(IMGPlayer player, int width, int height, int sarNum, int sarDen) {
        }

        @Override
        public final boolean onError(IMGPlayer mp, int framework_err, int impl_err) {
            // -1 is STATE_ERROR, so afterwards start() reopens the path and seekTo only records a
            // pending position.
            owner.playState = -1;
            owner.targetState = -1;
            if (owner.errorListener != null) {
                owner.errorListener.onError(null, framework_err, impl_err);
            }
            return true;
        }

        @Override
        public final boolean onInfo(IMGPlayer mp, int what, int extra) {
            if (owner.infoListener != null) {
                owner.infoListener.onInfo(null, what, extra);
            }
            return false;
        }

        @Override
        public final boolean dataCallback(IMGPlayer player, int dataType, int size, byte[] data) {
            return false;
        }

        @Override
        public final boolean onBitrateChangeReq(IMGPlayer player, int bitrate, int resolutions) {
            return false;
        }

        @Override
        public final void onAudioRenderDataCallback(IMGPlayer mgPlayer, byte[] bytes) {

        }
    }

    /**
     * @category State machine
     */
    protected static final int STATE_ERROR = -1;
    protected static final int STATE_IDLE = 0;
    protected static final int STATE_PREPARING = 1;
    protected static final int STATE_PREPARED = 2;
    protected static final int STATE_PLAYING = 3;
    protected static final int STATE_PAUSED = 4;
    protected static final int STATE_PLAYBACK_COMPLETED = 5;
    /**
     * playState is what the player is doing and targetState what the caller last asked for;
     * PlayerListener writes them as raw numbers (2, 3, 5, -1) that must match these constants.
     */
    private int playState = STATE_IDLE;
    private int targetState = STATE_IDLE;

    @Override
    public void pause() {
        // super.pause() runs only when prepared and actually playing, but targetState becomes
        // paused regardless, so pausing while preparing keeps onPrepared from starting playback.
        if (isInPlaybackState()) {
            if (isPlaying()) {
                getCurrentPosition();
                super.pause();
                playState = STATE_PAUSED;
            }
        }
        targetState = STATE_PAUSED;
        setKeepScreenOn(false);
    }

    @Override
    public int getDuration() {
        // A positive duration is cached. A base value of 0 or less is returned but queried again
        // on the next call. Outside playback state the cache is reset to -1.
        if (isInPlaybackState()) {
            if (duration > 0) {
                return duration;
            } else {
                duration = super.getDuration();
                return duration;
            }
        }
        duration = -1;
        return duration;
    }

    @Override
    public boolean isPlaying() {
        return super.isPlaying();
    }

    @Override
    public void stopPlayback() {
        playState = STATE_IDLE;
        targetState = STATE_IDLE;
        setKeepScreenOn(false);
        duration = -1;
        super.stopPlayback();
    }

    @Override
    public void start() {
        // When idle, errored or preparing, the path is reopened instead. targetState is set only
        // after that, because openCurrentPath resets it to idle, and onPrepared then starts
        // playback.
        if (isInPlaybackState()) {
            super.start();
            playState = STATE_PLAYING;
        } else {
            openCurrentPath();
        }
        targetState = STATE_PLAYING;
        setKeepScreenOn(true);
    }

    @Override
    public void pause4Toggle() {
        pause();
    }

    @Override
    public void resetParams() {
    }

    /**
     * Forwards to the base view only; pendingSeekPosition is untouched, so this and seekTo are
     * separate seek mechanisms.
     */
    @Override
    public void setSeekAtStart(int time) {
        super.setSeekAtStart(time);
    }

    private int pendingSeekPosition;

    @Override
    public void seekTo(int msec) {
        if (this != null) {
            if (isInPlaybackState()) {
                pendingSeekPosition = 0;
                super.seekTo(msec);
            } else {
                pendingSeekPosition = msec;
            }
        }
    }

    @Override
    public int getCurrentPosition() {
        if (this != null) {
            return super.getCurrentPosition();
        }
        return 0;
    }

    @Override
    public void stopAndReset() {
        if (this != null) {
            super.stopPlayback();
        }
        // Resets state and the duration cache like stopPlayback, but leaves keep-screen-on as it
        // is; openCurrentPath relies on this to clear targetState before reloading.
        playState = STATE_IDLE;
        targetState = STATE_IDLE;
        duration = -1;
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

    private boolean isInPlaybackState() {
        return (playState != STATE_ERROR &&
                playState != STATE_IDLE &&
                playState != STATE_PREPARING);
    }

    @Override
    public void setVideoURI(Uri uri) {
        if (uri.toString().startsWith("file:")) {
            loadPath("file://" + Uri.decode(uri.toString()).substring(7));
        } else {
            loadPath(uri.toString());
        }
    }
}
