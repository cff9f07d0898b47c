/*
 * Runs data loader tasks on a thread pool and holds a wake lock while any of them is outstanding.
 * submit wraps every task in MyFutureTask so the hooks can recover the original Runnable.
 * beforeExecute acquires the lock if it is not held and calls the task's beforeExecute when it is
 * a DataLoader.UrlLoadThread. afterExecute calls its afterExecute and counts the finished task;
 * once that count catches up with getTaskCount, it releases the lock and calls onAllTasksComplete.
 * Both hooks touch the counter and the lock only inside synchronized(this).
 */
package elmero.loader.thread;

import android.os.PowerManager;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import elmero.loader.dataloader.DataLoader;
import elmero.util.AspLog;

/**
 * Thread pool for the data loader threads.
 * <p/>
 * All tasks get execured in a wake lock, and the lock will be held until
 * all the tasks are completed.
 */
public class WakeThreadPoolExecutor extends ThreadPoolExecutor {
    private PowerManager.WakeLock wakeLock;
    /**
     * Taken from the runtime class, so subclasses log under their own name.
     */
    private String tag;
    /**
     * Number of tasks whose afterExecute has run; guarded by this executor's monitor.
     */
    private long finishedTaskCount;

    /**
     * A null wakeLock is allowed: both hooks check for it, and the pool then runs without keeping
     * the device awake.
     */
    public WakeThreadPoolExecutor(PowerManager.WakeLock wakeLock,
                                  int corePoolSize, int maximumPoolSize,
                                  long keepAliveTime, TimeUnit unit,
                                  BlockingQueue<Runnable> workQueue) {
        super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue);
        tag = getClass().getSimpleName();
        this.wakeLock = wakeLock;
    }

    public WakeThreadPoolExecutor(PowerManager.WakeLock wakeLock,
                                  int corePoolSize, int maximumPoolSize,
                                  long keepAliveTime, TimeUnit unit,
                                  BlockingQueue<Runnable> workQueue,
                                  RejectedExecutionHandler handler) {
        super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, handler);
        tag = getClass().getSimpleName();
        this.wakeLock = wakeLock;
    }

    public WakeThreadPoolExecutor(PowerManager.WakeLock wakeLock,
                                  int corePoolSize, int maximumPoolSize,
                                  long keepAliveTime, TimeUnit unit,
                                  BlockingQueue<Runnable> workQueue,
                                  ThreadFactory threadFactory) {
        super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, threadFactory);
        tag = getClass().getSimpleName();
        this.wakeLock = wakeLock;
    }

    public WakeThreadPoolExecutor(PowerManager.WakeLock wakeLock,
                                  int corePoolSize, int maximumPoolSize,
                                  long keepAliveTime, TimeUnit unit,
                                  BlockingQueue<Runnable> workQueue,
                                  ThreadFactory threadFactory,
                                  RejectedExecutionHandler handler) {
        super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, threadFactory, handler);
        tag = getClass().getSimpleName();
        this.wakeLock = wakeLock;
    }

    /**
     * Keeps the submitted Runnable or Callable in public fields so the executor hooks can see what
     * a wrapped task really runs; mResult only mirrors the value passed in.
     */
    public final static class MyFutureTask<V> extends FutureTask<V> {
        public V mResult = null;
        public Runnable mRunnable = null;
        public Callable<V> mCallable = null;

        public MyFutureTask(Runnable run, V res) {
            super(run, res);
            mRunnable = run;
            mResult = res;
        }

        public MyFutureTask(Callable<V> callable) {
            super(callable);
            mCallable = callable;
        }

        @Override
        public final void run() {
            // A task cancelled before a thread picks it up is logged and skipped instead of run.
            // It still passes through beforeExecute and afterExecute, so it counts as finished.
            if (!isCancelled()) {
                super.run();
            } else {
                AspLog.i("WakeThreadPoolExecutor", "Task " + this.getClass().getSimpleName() + " isCancelled!");
            }
        }
    }

    /**
     * Tasks are wrapped in MyFutureTask instead of the default FutureTask, which the hooks would
     * not recognise. A Runnable given straight to execute still takes and releases the lock but
     * gets no loader callbacks.
     */
    public Future<?> submit(Runnable task) {
        if (task == null) throw new NullPointerException();
        MyFutureTask<Object> ftask = new MyFutureTask<Object>(task, null);
        execute(ftask);
        return ftask;
    }

    public <T> Future<T> submit(Runnable task, T result) {
        if (task == null) throw new NullPointerException();
        MyFutureTask<T> ftask = new MyFutureTask<T>(task, result);
        execute(ftask);
        return ftask;
    }

    /**
     * Callable tasks leave mRunnable null, so they are never treated as UrlLoadThread and get no
     * loader callbacks.
     */
    public <T> Future<T> submit(Callable<T> task) {
        if (task == null) throw new NullPointerException();
        MyFutureTask<T> ftask = new MyFutureTask<T>(task);
        execute(ftask);
        return ftask;
    }

    @Override
    protected void beforeExecute(Thread t, Runnable r) {
        synchronized (this) {
            // Checking isHeld means the lock is acquired once per busy period, not once per task,
            // so the single release in afterExecute balances it.
            if (wakeLock != null && !wakeLock.isHeld()) {
                wakeLock.acquire();
                AspLog.i(tag, "wakelock acquire.");
            }
        }
        Runnable myr = null;
        if (r instanceof MyFutureTask<?>) {
            myr = ((MyFutureTask<?>) r).mRunnable;
        }
        if (myr != null && myr instanceof DataLoader.UrlLoadThread) {
            DataLoader.UrlLoadThread loader = (DataLoader.UrlLoadThread) myr;
            if (loader != null) {
                loader.beforeExecute();
            }
        }
        super.beforeExecute(t, r);
    }

    @Override
    protected void afterExecute(Runnable r, Throwable t) {
        // Any exception from the loader callback or logging is caught and only logged, so the
        // finally block still counts the task and can release the lock.
        try {

            super.afterExecute(r, t);
            Runnable myr = null;
            if (r instanceof MyFutureTask<?>) {
                myr = ((MyFutureTask<?>) r).mRunnable;
            }
            if (myr != null && myr instanceof DataLoader.UrlLoadThread) {
                DataLoader.UrlLoadThread loader = (DataLoader.UrlLoadThread) myr;
                if (loader != null) {
                    loader.afterExecute();
                }
            }
            AspLog.i(tag, "afterExecute actcount=" + getActiveCount() + ",taskcount=" + getTaskCount() + ",completeCount=" + getCompletedTaskCount());
        } catch (Exception e) {
            AspLog.i(tag, "afterExecute exception e=" + e);
        } finally {
            // We can only release the wake lock if there are no more tasks.
            synchronized (this) {
                finishedTaskCount++;
                // Example: three tasks are submitted and the first acquires the lock. When the
                // third finishes, getTaskCount is 3 and finishedTaskCount is 3, so the lock is
                // released. A task submitted in between raises getTaskCount and defers the
                // release.
                if (isAllTasksCompleted() && wakeLock != null && wakeLock.isHeld()) {
                    wakeLock.release();
                    AspLog.i(tag, "all tasks are completed, release wakelock.");
                    onAllTasksComplete();
                }
            }
        }
    }

    /**
     * Hook for subclasses, called with this executor's monitor held right after the lock is
     * released; the base version does nothing.
     */
    protected void onAllTasksComplete() {

    }


    private boolean isAllTasksCompleted() {
        long workCount = finishedTaskCount;
        // Counts tasks whose afterExecute has already run, including the current one, so no
        // outstanding task means all are done. With taskCount 5 and finished 5, this returns true.
        return (getTaskCount() - workCount) <= 0;
    }
}
