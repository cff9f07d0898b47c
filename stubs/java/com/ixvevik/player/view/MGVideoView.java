/*
 * Stand-in for the video player SDK's view (com.ixvevik.player.view.MGVideoView), which no
 * registry serves. A SurfaceView that plays through android.media.MediaPlayer and reports its
 * events to the registered IMGPlayerListener.
 */
package com.ixvevik.player.view;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.ixvevik.player.IMGPlayer;
import com.ixvevik.player.IMGPlayerListener;

public class MGVideoView extends SurfaceView implements IMGPlayer, SurfaceHolder.Callback {
    /** How the picture fits the view: FIT keeps the video's aspect ratio, FILL stretches it. */
    public enum MGScaleMode {
        MG_SCALE_MODE_FIT, MG_SCALE_MODE_FILL
    }

    private MGScaleMode mScaleMode = MGScaleMode.MG_SCALE_MODE_FIT;
    private MediaPlayer mPlayer;
    private IMGPlayerListener mListener;
    private SurfaceHolder mHolder;
    private int mSeekAtStart;
    private String mPath;
    private int mBufferPercent;

    public MGVideoView(Context context) {
        this(context, null);
    }

    public MGVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MGVideoView(Context context, AttributeSet attrs, int style) {
        super(context, attrs, style);
        getHolder().addCallback(this);
    }

    public void registerListener(IMGPlayerListener listener) {
        mListener = listener;
    }

    public void setScaleMode(MGScaleMode mode) {
        mScaleMode = mode;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = getDefaultSize(0, widthMeasureSpec);
        int h = getDefaultSize(0, heightMeasureSpec);
        int vw = getVideoWidth();
        int vh = getVideoHeight();
        if (mScaleMode == MGScaleMode.MG_SCALE_MODE_FIT && vw > 0 && vh > 0 && w > 0 && h > 0) {
            if (vw * h > w * vh) {
                h = w * vh / vw;
            } else {
                w = h * vw / vh;
            }
        }
        setMeasuredDimension(w, h);
    }

    public void setSeekAtStart(int msec) {
        mSeekAtStart = msec;
    }

    /** Opens the path and prepares it asynchronously; onPrepared follows. */
    public void setVideoPath(String path) {
        release();
        mPath = path;
        final MediaPlayer mp = new MediaPlayer();
        mPlayer = mp;
        mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer p) {
                if (mSeekAtStart > 0) {
                    p.seekTo(mSeekAtStart);
                    mSeekAtStart = 0;
                }
                if (mListener != null) mListener.onPrepared(MGVideoView.this);
            }
        });
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer p) {
                if (mListener != null) mListener.onCompletion(MGVideoView.this, 0);
            }
        });
        mp.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer p, int percent) {
                mBufferPercent = percent;
                if (mListener != null) mListener.onBufferingUpdate(MGVideoView.this, percent);
            }
        });
        mp.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(MediaPlayer p) {
                if (mListener != null) mListener.onSeekComplete(MGVideoView.this);
            }
        });
        mp.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(MediaPlayer p, int w, int h) {
                requestLayout();
                if (mListener != null) mListener.onVideoSizeChanged(MGVideoView.this, w, h, 1, 1);
            }
        });
        mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer p, int what, int extra) {
                return mListener != null && mListener.onError(MGVideoView.this, what, extra);
            }
        });
        mp.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer p, int what, int extra) {
                return mListener != null && mListener.onInfo(MGVideoView.this, what, extra);
            }
        });
        try {
            mp.setDataSource(path);
            if (mHolder != null) mp.setDisplay(mHolder);
            mp.prepareAsync();
        } catch (Exception e) {
            if (mListener != null) mListener.onError(this, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    private void release() {
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
    }

    @Override
    public void start() {
        if (mPlayer != null) mPlayer.start();
    }

    @Override
    public void pause() {
        if (mPlayer != null) mPlayer.pause();
    }

    @Override
    public void seekTo(int msec) {
        if (mPlayer != null) mPlayer.seekTo(msec);
    }

    @Override
    public int getCurrentPosition() {
        return mPlayer != null ? mPlayer.getCurrentPosition() : 0;
    }

    @Override
    public int getDuration() {
        return mPlayer != null ? mPlayer.getDuration() : -1;
    }

    @Override
    public boolean isPlaying() {
        return mPlayer != null && mPlayer.isPlaying();
    }

    @Override
    public String getDataSource() {
        return mPath;
    }

    @Override
    public int getVideoWidth() {
        return mPlayer != null ? mPlayer.getVideoWidth() : 0;
    }

    @Override
    public int getVideoHeight() {
        return mPlayer != null ? mPlayer.getVideoHeight() : 0;
    }

    @Override
    public long getVideoCachedDuration() {
        return (long) getDuration() * mBufferPercent / 100;
    }

    public void stopPlayback() {
        if (mPlayer != null) {
            mPlayer.stop();
        }
        release();
    }

    public int getAudioSessionId() {
        return mPlayer != null ? mPlayer.getAudioSessionId() : 0;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mHolder = holder;
        if (mPlayer != null) mPlayer.setDisplay(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        mHolder = null;
        if (mPlayer != null) mPlayer.setDisplay(null);
    }
}
