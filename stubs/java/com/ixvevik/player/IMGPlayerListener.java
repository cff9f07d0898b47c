/*
 * Stand-in for the video player SDK's listener (com.ixvevik.player), which no registry serves.
 * The callbacks are those the app's views implement; MGVideoView calls them from MediaPlayer events.
 */
package com.ixvevik.player;

public interface IMGPlayerListener {
    void onPrepared(IMGPlayer player);

    void onPlayPercent(IMGPlayer player, int percent);

    void onCompletion(IMGPlayer player, int what);

    void onBufferingUpdate(IMGPlayer player, int percent);

    void onSeekComplete(IMGPlayer player);

    void onVideoSizeChanged(IMGPlayer player, int width, int height, int sarNum, int sarDen);

    boolean onError(IMGPlayer player, int what, int extra);

    boolean onInfo(IMGPlayer player, int what, int extra);

    boolean dataCallback(IMGPlayer player, int arg1, int arg2, byte[] data);

    boolean onBitrateChangeReq(IMGPlayer player, int bitrate, int resolutions);

    void onAudioRenderDataCallback(IMGPlayer player, byte[] data);
}
