/*
 * Stops the player if needed, releases it, and quits its handler thread, all as one task on that
 * thread. A watchdog interrupts the thread if the work takes longer than 6000 ms.
 */
package elmero.video.widget;

import java.util.Timer;
import java.util.TimerTask;

import elmero.loader.dataloader.DataLoader;
import elmero.util.AspLog;

final class ReleaseRunnable implements Runnable
{
    ReleaseRunnable(MediaPlayerManager.PlayerThread playerThread) {
            thread = playerThread;
    }

    /**
     * The shared timer may be null; then no watchdog is scheduled, and the cleanup in finally
     * throws and swallows the exception.
     */
    public final void run() {
            final Timer timer = DataLoader.getTimer();
            final TimerTask task = new TimerTask() {
                // Captured when the task is built inside run(), so this is the player's own
                // handler thread, not the timer thread.
                private Thread workThread = Thread.currentThread();
                @Override
                public final void run() {
                    workThread.interrupt();
                    AspLog.w(MediaPlayerManager.TAG, "releaseMediaPlayer watchdog  timer fire!");
                }
            };

            if (timer != null) {
                timer.schedule(task, 6000);
            }

            try {
                // stop() is attempted only when StartRunnable set the flag and StopRunnable has
                // not cleared it since.
                if (thread.playing) {
                    thread.playing = false;
                    thread.player.stop();
                }
            }
            catch (Exception e) {
                AspLog.i(MediaPlayerManager.TAG, "releaseMediaPlayer stop fail, reason=" + e);
            }

            try {
                AspLog.i(MediaPlayerManager.TAG, "MediaPlayer is ready to release.");
                thread.player.release();
                AspLog.i(MediaPlayerManager.TAG, "MediaPlayer has been released");
            }
            catch (Exception e) {
                AspLog.i(MediaPlayerManager.TAG, "releaseMediaPlayer fail, reason=" + e);
            }
            finally {
                // Cancels the watchdog once release has returned, whether it succeeded or threw,
                // and purges the cancelled task from the shared timer.
                try {
                    task.cancel();
                    timer.purge();
                }
                catch (Exception e) {
                }
            }
            
            // Ends the looper; anything posted to this handler afterwards never runs.
            thread.quit();
    }

    private MediaPlayerManager.PlayerThread thread;
}
