/*
 * Starts asynchronous preparation of the thread's player on its handler thread. Any exception is
 * logged and swallowed, so callers learn nothing about the outcome here.
 */
package elmero.video.widget;

import elmero.util.AspLog;

final class PrepareAsyncRunnable implements Runnable
{
    PrepareAsyncRunnable(MediaPlayerManager.PlayerThread playerThread) {
            thread = playerThread;
    }

    /**
     * Completion is reported through the player's own listeners, not by this method; the "done"
     * log only means the call returned.
     */
    public final void run() {
            try {
                AspLog.i(MediaPlayerManager.TAG, "MediaPlayer is ready to prepareAsync.");
                thread.player.prepareAsync();
                AspLog.i(MediaPlayerManager.TAG, "MediaPlayer prepareAsync done");                
            }
            catch (Exception e) {
                AspLog.i(MediaPlayerManager.TAG, "prepareAsync fail, reason=" + e);
            }
    }

    private MediaPlayerManager.PlayerThread thread;
}
