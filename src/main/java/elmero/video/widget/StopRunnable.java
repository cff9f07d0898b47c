/*
 * Stops the thread's player on its handler thread and clears the playing flag, logging any
 * failure.
 */
package elmero.video.widget;

import elmero.util.AspLog;

final class StopRunnable implements Runnable
{
    StopRunnable(MediaPlayerManager.PlayerThread playerThread) {
            thread = playerThread;
    }

    public final void run() {
            try {
                AspLog.i(MediaPlayerManager.TAG, "MediaPlayer is ready to stop");
                // Cleared before stop(), so ReleaseRunnable skips its own stop even when this call
                // throws.
                thread.playing = false;
                thread.player.stop();
                AspLog.i(MediaPlayerManager.TAG, "MediaPlayer stopped");                
            }
            catch (Exception e) {
                AspLog.e(MediaPlayerManager.TAG, "stopMediaPlayer fail,reason=" + e);
            }
    }

    private MediaPlayerManager.PlayerThread thread;
}
