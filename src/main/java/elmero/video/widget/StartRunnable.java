/*
 * Starts playback on the thread's player and marks the thread as playing, so a later release knows
 * to stop it first.
 */
package elmero.video.widget;

import elmero.util.AspLog;

final class StartRunnable implements Runnable
{
    StartRunnable(MediaPlayerManager.PlayerThread playerThread) {
            thread = playerThread;
    }

    public final void run() {
            try {
                AspLog.i(MediaPlayerManager.TAG, "MediaPlayer is ready to start");
                // The flag is set before start(), so it stays true even if start() throws, and
                // ReleaseRunnable will then attempt stop().
                thread.playing = true;
                thread.player.start();
                AspLog.i(MediaPlayerManager.TAG, "MediaPlayer started");                
            }
            catch (Exception e) {
                AspLog.e(MediaPlayerManager.TAG, "startMediaPlayer fail,reason=" + e);
            }
    }

    private MediaPlayerManager.PlayerThread thread;
}
