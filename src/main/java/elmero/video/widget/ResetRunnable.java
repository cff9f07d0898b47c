/*
 * Resets the thread's player on its handler thread and logs any failure. The playing flag is not
 * touched, so a later release may still call stop.
 */
package elmero.video.widget;

import elmero.util.AspLog;

final class ResetRunnable implements Runnable
{
    ResetRunnable(MediaPlayerManager.PlayerThread playerThread) {
            thread = playerThread;
    }

    public final void run() {
            try {
                AspLog.i(MediaPlayerManager.TAG, "MediaPlayer is ready to reset");
                thread.player.reset();
                AspLog.i(MediaPlayerManager.TAG, "MediaPlayer reset");                
            }
            catch (Exception e) {
                AspLog.e(MediaPlayerManager.TAG, "resetMediaPlayer fail,reason=" + e);
            }
    }

    private MediaPlayerManager.PlayerThread thread;
}
