/*
 * Stand-in for the video player SDK's player handle (com.ixvevik.player), which no registry serves.
 * Only the members the app calls; MGVideoView implements it over android.media.MediaPlayer.
 */
package com.ixvevik.player;

public interface IMGPlayer {
    void start();

    void pause();

    void seekTo(int msec);

    int getCurrentPosition();

    int getDuration();

    boolean isPlaying();

    String getDataSource();

    int getVideoWidth();

    int getVideoHeight();

    long getVideoCachedDuration();
}
