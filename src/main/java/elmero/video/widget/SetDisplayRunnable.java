/*
 * Attaches a SurfaceHolder to the thread's player on its handler thread, logging any failure.
 */
package elmero.video.widget;

import android.view.SurfaceHolder;

import elmero.util.AspLog;

final class SetDisplayRunnable implements Runnable
{
    SetDisplayRunnable(MediaPlayerManager.PlayerThread playerThread,final SurfaceHolder holder) {
        thread = playerThread;
        this.holder = holder;
    }

    /**
     * setDisplay runs in order with the other posted calls, so posting it before prepareAsync
     * makes it run first.
     */
    public final void run() {
            try {
                AspLog.i(MediaPlayerManager.TAG, "MediaPlayer is ready to setDisplay.");
                thread.player.setDisplay(holder);
                AspLog.i(MediaPlayerManager.TAG, "MediaPlayer setDisplay done");                
            }
            catch (Exception e) {
                AspLog.i(MediaPlayerManager.TAG, "setDisplay fail, reason=" + e);
            }
    }

    private MediaPlayerManager.PlayerThread thread;
    private final SurfaceHolder holder;
}
