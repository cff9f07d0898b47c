/*
 * Declares the contract both player views implement: MediaPlayerControl playback plus setters for
 * standard MediaPlayer listeners, loading a source by URI, and two ways of stopping.
 */
package elmero.video.widget;

import android.media.MediaPlayer;
import android.net.Uri;
import android.widget.MediaController.MediaPlayerControl;

public interface IVideoView extends MediaPlayerControl {

    void setOnCompletionListener(MediaPlayer.OnCompletionListener onCompletionListener);

    void setOnErrorListener(MediaPlayer.OnErrorListener onErrorListener);

    void setOnPreparedListener(MediaPlayer.OnPreparedListener onPreparedListener);

    void setBufferingUpdateListener(MediaPlayer.OnBufferingUpdateListener bufferingUpdateListener);

    void setInfoListener(MediaPlayer.OnInfoListener infoListener);

    /**
     * The implementations invoke this listener with null rather than a MediaPlayer.
     */
    void setSeekListener(MediaPlayer.OnSeekCompleteListener seekListener);

    /**
     *暂停播放 中间层可能需要
     */
    void pause4Toggle();

    /**
     * 重置参数
     */
    void resetParams();

    /**
     * Position to seek to once the next source is prepared.
     */
    void setSeekAtStart(int time);

    /**
     * 设置播放地址
     * @param uri
     */
    void setVideoURI(Uri uri);

    /**
     * 停止播放
     */
    void stopPlayback();

    /**
     * 关闭播放器
     */
    void stopAndReset();
}
