/*
 * Stand-in for the video player SDK's base view (com.ixvevik.player.view.MGBaseVideoView), which
 * no registry serves. A FrameLayout that plays through android.media.MediaPlayer into the Surface
 * its subclass attaches; engine events go first to playerListener (a BasePlayerListener the
 * subclass may extend), which hands each on to the listener given to registerListener. The
 * streaming settings (HLS, hardware decoding, buffering limits) have no MediaPlayer counterpart
 * and are kept only.
 */
package com.ixvevik.player.view;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.Surface;
import android.widget.FrameLayout;
import android.widget.MediaController;

import com.ixvevik.player.IMGPlayer;
import com.ixvevik.player.IMGPlayerListener;

public class MGBaseVideoView extends FrameLayout implements MediaController.MediaPlayerControl {
    /** The advertising presenter; the stand-in plays no adverts, so there is none. */
    public interface ADPlayerPresenter {
        void skipAd();
    }

    protected IMGPlayer player;
    protected IMGPlayerListener playerListener;
    protected MediaController mediaController;
    protected android.view.View glView;
    protected ADPlayerPresenter adPresenter;
    protected String videoType = "";
    protected int currentState;
    protected int targetState;
    protected int videoWidth;
    protected int videoHeight;
    protected int videoSarNum;
    protected int videoSarDen;
    protected int videoRotation;
    protected int bufferPercent;
    protected boolean sizeUnknown;

    private IMGPlayerListener outer;
    private Surface attached;
    private int seekAtStart;
    private boolean keepAlive;

    public MGBaseVideoView(Context context) {
        this(context, null);
    }

    public MGBaseVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MGBaseVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void initVideoView(Context context) {
        if (playerListener == null) {
            playerListener = new BasePlayerListener();
        }
        initADPlayerPresenter();
    }

    public void initADPlayerPresenter() {
    }

    public void registerListener(IMGPlayerListener listener) {
        outer = listener;
    }

    public String getCurContType() {
        return videoType;
    }

    public void setEnableHWDecoder(boolean enable) {
    }

    public void setBufferingTimeLimit(int limit) {
    }

    public void setHlsQuickStartEnable(boolean enable) {
    }

    public void setHlsAutoGslb(boolean enable) {
    }

    public void setKeepAlive(boolean keepAlive) {
        this.keepAlive = keepAlive;
    }

    public void setMediaController(MediaController controller) {
        mediaController = controller;
        attachController();
    }

    public void setSeekAtStart(int msec) {
        seekAtStart = msec;
    }

    /** Builds the view frames are drawn into; the VR view puts its GL view here. */
    protected void createGLView() {
    }

    protected void attachController() {
        if (player != null && mediaController != null) {
            mediaController.setMediaPlayer(this);
            mediaController.setEnabled(canPlaybackState());
        }
    }

    protected void toggleController() {
        if (mediaController != null) {
            if (mediaController.isShowing()) {
                mediaController.hide();
            } else {
                mediaController.show();
            }
        }
    }

    protected boolean canPlaybackState() {
        return player != null && currentState != -1 && currentState != 0 && currentState != 1;
    }

    protected void onRenderingStart() {
    }

    protected void updateVideoSize() {
        requestLayout();
    }

    /** Points the player's output at the surface (null detaches it). */
    protected void attachSurface(IMGPlayer p, Surface surface) {
        attached = surface;
        if (p instanceof Engine) {
            ((Engine) p).mp.setSurface(surface);
        }
    }

    protected void resetPlayback() {
        String path = player instanceof Engine ? ((Engine) player).path : null;
        if (path != null) {
            int pos = getCurrentPosition();
            setVideoPath(path);
            seekAtStart = pos;
        }
    }

    public void setVideoPath(String path) {
        release();
        if (playerListener == null) {
            playerListener = new BasePlayerListener();
        }
        Engine engine = new Engine(path);
        player = engine;
        currentState = 1;
        attachController();
        try {
            engine.mp.setDataSource(path);
            if (attached != null) {
                engine.mp.setSurface(attached);
            }
            engine.mp.prepareAsync();
        } catch (Exception e) {
            currentState = -1;
            playerListener.onError(engine, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    public void setVideoVisual(boolean show) {
    }

    private void release() {
        if (player instanceof Engine) {
            ((Engine) player).mp.release();
        }
        player = null;
    }

    @Override
    public void start() {
        if (player != null && canPlaybackState()) {
            player.start();
            currentState = 3;
        }
        targetState = 3;
        setKeepScreenOn(true);
    }

    @Override
    public void pause() {
        if (player != null && player.isPlaying()) {
            player.pause();
            currentState = 4;
        }
        targetState = 4;
    }

    @Override
    public void seekTo(int msec) {
        if (player != null) {
            player.seekTo(msec);
        }
    }

    @Override
    public int getCurrentPosition() {
        return player != null ? player.getCurrentPosition() : 0;
    }

    @Override
    public int getDuration() {
        return player != null && canPlaybackState() ? player.getDuration() : -1;
    }

    @Override
    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    public void stopPlayback() {
        release();
        currentState = 0;
        targetState = 0;
        setKeepScreenOn(false);
    }

    public void onDestroy() {
        stopPlayback();
    }

    @Override
    public int getBufferPercentage() {
        return bufferPercent;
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

    @Override
    public int getAudioSessionId() {
        return player instanceof Engine ? ((Engine) player).mp.getAudioSessionId() : 0;
    }

    /** Base handling of the engine's events: each is handed on to the registered listener. */
    public class BasePlayerListener implements IMGPlayerListener {
        @Override
        public void onPrepared(IMGPlayer p) {
            currentState = 2;
            if (seekAtStart > 0) {
                p.seekTo(seekAtStart);
                seekAtStart = 0;
            }
            if (outer != null) outer.onPrepared(p);
        }

        @Override
        public void onPlayPercent(IMGPlayer p, int percent) {
            if (outer != null) outer.onPlayPercent(p, percent);
        }

        @Override
        public void onCompletion(IMGPlayer p, int what) {
            currentState = 5;
            if (outer != null) outer.onCompletion(p, what);
        }

        @Override
        public void onBufferingUpdate(IMGPlayer p, int percent) {
            if (outer != null) outer.onBufferingUpdate(p, percent);
        }

        @Override
        public void onSeekComplete(IMGPlayer p) {
            if (outer != null) outer.onSeekComplete(p);
        }

        @Override
        public void onVideoSizeChanged(IMGPlayer p, int width, int height, int sarNum, int sarDen) {
            if (outer != null) outer.onVideoSizeChanged(p, width, height, sarNum, sarDen);
        }

        @Override
        public boolean onError(IMGPlayer p, int what, int extra) {
            currentState = -1;
            return outer != null && outer.onError(p, what, extra);
        }

        @Override
        public boolean onInfo(IMGPlayer p, int what, int extra) {
            return outer != null && outer.onInfo(p, what, extra);
        }

        @Override
        public boolean dataCallback(IMGPlayer p, int arg1, int arg2, byte[] data) {
            return outer != null && outer.dataCallback(p, arg1, arg2, data);
        }

        @Override
        public boolean onBitrateChangeReq(IMGPlayer p, int bitrate, int resolutions) {
            return outer != null && outer.onBitrateChangeReq(p, bitrate, resolutions);
        }

        @Override
        public void onAudioRenderDataCallback(IMGPlayer p, byte[] data) {
            if (outer != null) outer.onAudioRenderDataCallback(p, data);
        }
    }

    /** The engine: a MediaPlayer whose events reach playerListener. */
    private class Engine implements IMGPlayer {
        final MediaPlayer mp = new MediaPlayer();
        final String path;

        Engine(String path) {
            this.path = path;
            mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer m) {
                    if (player == Engine.this) playerListener.onPrepared(Engine.this);
                }
            });
            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer m) {
                    if (player == Engine.this) playerListener.onCompletion(Engine.this, 0);
                }
            });
            mp.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
                @Override
                public void onBufferingUpdate(MediaPlayer m, int percent) {
                    if (player == Engine.this) playerListener.onBufferingUpdate(Engine.this, percent);
                }
            });
            mp.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                @Override
                public void onSeekComplete(MediaPlayer m) {
                    if (player == Engine.this) playerListener.onSeekComplete(Engine.this);
                }
            });
            mp.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
                @Override
                public void onVideoSizeChanged(MediaPlayer m, int w, int h) {
                    if (player == Engine.this) playerListener.onVideoSizeChanged(Engine.this, w, h, 1, 1);
                }
            });
            mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer m, int what, int extra) {
                    return player == Engine.this && playerListener.onError(Engine.this, what, extra);
                }
            });
            mp.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                @Override
                public boolean onInfo(MediaPlayer m, int what, int extra) {
                    return player == Engine.this && playerListener.onInfo(Engine.this, what, extra);
                }
            });
        }

        @Override
        public void start() {
            mp.start();
        }

        @Override
        public void pause() {
            mp.pause();
        }

        @Override
        public void seekTo(int msec) {
            mp.seekTo(msec);
        }

        @Override
        public int getCurrentPosition() {
            return mp.getCurrentPosition();
        }

        @Override
        public int getDuration() {
            return mp.getDuration();
        }

        @Override
        public boolean isPlaying() {
            return mp.isPlaying();
        }

        @Override
        public String getDataSource() {
            return path;
        }

        @Override
        public int getVideoWidth() {
            return mp.getVideoWidth();
        }

        @Override
        public int getVideoHeight() {
            return mp.getVideoHeight();
        }

        @Override
        public long getVideoCachedDuration() {
            return (long) mp.getDuration() * bufferPercent / 100;
        }
    }
}
