/*
 * Pauses the thread's player when run on that player's handler thread. A failure is logged rather
 * than thrown, and the playing flag is left unchanged.
 */
package elmero.video.widget;

import elmero.util.AspLog;

final class PauseRunnable implements Runnable
{
    PauseRunnable(MediaPlayerManager.PlayerThread playerThread) {
            thread = playerThread;
    }

    public final void run() {
            try {
                AspLog.i(MediaPlayerManager.TAG, "MediaPlayer is ready to pause");
                thread.player.pause();
                AspLog.i(MediaPlayerManager.TAG, "MediaPlayer paused");                
            }
            catch (Exception e) {
                AspLog.e(MediaPlayerManager.TAG, "pauseMediaPlayer fail,reason=" + e);
            }
    }

    private MediaPlayerManager.PlayerThread thread;
}
