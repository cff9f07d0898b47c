/*
 * Seeks the thread's player to the given position on its handler thread, logging rather than
 * throwing on failure.
 */
package elmero.video.widget;

import elmero.util.AspLog;

final class SeekToRunnable implements Runnable
{
    SeekToRunnable(MediaPlayerManager.PlayerThread playerThread,final int position) {
        thread = playerThread;
        this.position = position;
    }

    public final void run() {
            try {
                AspLog.i(MediaPlayerManager.TAG, "MediaPlayer is ready to seekTo.");
                thread.player.seekTo(position);
                AspLog.i(MediaPlayerManager.TAG, "MediaPlayer seekTo done");                
            }
            catch (Exception e) {
                AspLog.i(MediaPlayerManager.TAG, "seekTo fail, reason=" + e);
            }
    }

    private MediaPlayerManager.PlayerThread thread;
    /**
     * Passed unchanged to MediaPlayer.seekTo, which takes milliseconds.
     */
    private final int position;
}
