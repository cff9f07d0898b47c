/*
 * Runs a repeating tick on a private looper thread and calls onUpdating on every registered
 * listener once per period, which defaults to 1000 ms. The constructor starts the worker thread,
 * and its Handler arrives asynchronously through AfterHandlerCreate. A start() made before then
 * only sets IsStart, and the callback replays it. finish() quits the looper and drops all
 * listeners, and a finish() that comes before the Handler exists makes that callback quit the
 * looper at once.
 */
package cn.zendarel.live.datamodule;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

public class TimerController {

    public static final int Default_DelayTime = 1000;

    /**
     * Guarded by its own monitor, separate from the controller monitor that start, stop and finish
     * use.
     */
    private ArrayList<TimerListener> mTimerTasks = new ArrayList<TimerListener>();

    /**
     * Volatile because the worker thread writes it while callers and the tick runnable read it.
     */
    private volatile Handler mHandler;
    private boolean mFinished;
    private Runnable mTimeRunnable = new Runnable() {
        @Override
        public void run() {
            TimerListener[] tasks;
            synchronized (mTimerTasks) {
                // Copying under the lock lets listeners add or remove themselves inside onUpdating
                // without disturbing the loop, and no lock is held during the callbacks.
                tasks = mTimerTasks.toArray(new TimerListener[mTimerTasks.size()]);
            }
            for (int i = 0; i < tasks.length; i++) {
                tasks[i].onUpdating(TimerController.this);
            }
            // Read into a local once, because finish() can set mHandler to null from another
            // thread; a null value ends the reposting.
            Handler handler = mHandler;
            if (handler != null)
                handler.postDelayed(this, mDelayed);
        }
    };

    /**
     * Used both for the first delay after start() and for each repost.
     */
    private int mDelayed = Default_DelayTime;

    public void setDelayedTime(int millisecond) {
        if (millisecond > 0)
            mDelayed = millisecond;
    }

    /**
     * Records that start() was requested, so that it can be replayed once the Handler exists.
     */
    private boolean IsStart;
    private MyThread mWorkThread = new MyThread();

    interface IHandlerCreateListener {
        void AfterHandlerCreate(Handler handler);
    }

    public TimerController() {
        mWorkThread.setIHandlerCreateListener(new IHandlerCreateListener() {

            @Override
            public void AfterHandlerCreate(Handler handler) {
                // Shares the controller monitor with start, stop and finish, so the Handler
                // hand-off cannot interleave with them; the nested start() call re-enters the same
                // lock.
                synchronized (TimerController.this) {
                    if (mFinished) {
                        handler.getLooper().quit();
                        return;
                    }
                    mHandler = handler;
                    if (IsStart) {
                        start();
                    }
                }
            }
        });

        mWorkThread.start();
    }

    /**
     * The listener is appended even when it is already present, so adding it twice yields two
     * onUpdating calls per tick; onEnter runs on the calling thread.
     */
    public void AddListener(TimerListener listener) {
        synchronized (mTimerTasks) {
            mTimerTasks.add(listener);
        }
        if (listener != null) {
            listener.onEnter(this);
        }
    }

    /**
     * Removes only the first occurrence, and onRemove is called even when the listener was not
     * registered.
     */
    public void RemoveListener(TimerListener listener) {
        synchronized (mTimerTasks) {
            mTimerTasks.remove(listener);
        }
        if (listener != null) {
            listener.onRemove(this);
        }
    }

    /**
     * The first tick comes one full period after this call, not immediately; with the default that
     * is about 1000 ms.
     */
    public synchronized void start() {
        IsStart = true;
        if (mHandler != null)
            mHandler.postDelayed(mTimeRunnable, mDelayed);
    }

    /**
     * Listeners stay registered, so a later start() resumes ticking.
     */
    public synchronized void stop() {
        IsStart = false;
        if (mHandler != null)
            mHandler.removeCallbacks(mTimeRunnable);
    }

    /**
     * Listeners are dropped without onRemove being called. With mHandler set to null, a later
     * start() posts nothing.
     */
    public synchronized void finish() {
        IsStart = false;
        mFinished = true;
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler.getLooper().quit();
        }
        synchronized (mTimerTasks) {
            mTimerTasks.clear();
        }
        mHandler = null;
    }

    public class MyThread extends Thread {
        private Handler mH;
        private IHandlerCreateListener mListener;
        
        public void setIHandlerCreateListener(IHandlerCreateListener listener) {
            mListener = listener;
        }
        
        @Override
        public void run() {
            // The looper must be prepared before the Handler can bind to it; loop() then blocks
            // until finish() quits it.
            Looper.prepare();
            mH = new Handler(Looper.myLooper());
            if (mListener != null) {
                mListener.AfterHandlerCreate(mH);
            }
            Looper.loop();
            super.run();
        }
    }
}
