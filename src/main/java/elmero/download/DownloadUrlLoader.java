/*
 * Runs downloads on a wake-lock-holding thread pool that grows to a set number of parallel tasks
 * while busy and drops back to zero core threads when idle. Three shared loaders (download,
 * silent, order) are built lazily, and child loaders are made on demand. Each loader gets its own
 * pool, and every loader except the default download one lets idle threads expire after 10
 * seconds. The pool raises its core size again when a task starts and tells the
 * DownloadEventListener when a busy period begins and ends. beginSubmitTasks and endSubmitTasks
 * must be called in pairs to keep one worker busy across a batch.
 */
package elmero.download;

import android.content.Context;
import android.os.PowerManager;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.Semaphore;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpEntity;

import elmero.loader.dataloader.DataLoader;
import elmero.loader.thread.WakeThreadPoolExecutor;
import elmero.util.AspLog;
import elmero.util.AspThreadFactory;

public class DownloadUrlLoader extends DataLoader {

    private static DownloadUrlLoader defaultDownloadLoader = null;
    private static DownloadUrlLoader defaultSilentLoader = null;
    private static DownloadUrlLoader defaultOrderLoader = null;

    private String name = "DownloadUrlLoader";

    private int coreCount = 0;
    private Semaphore taskSemaphore = new Semaphore(0);
    private DownloadEventListener eventListener = null;

    private ThreadPoolExecutor executor; // set by createThreadPoolExecutor from the DataLoader constructor
    /**
     * Like executor, this field has no initializer, so the value set while the super constructor
     * runs is not overwritten afterwards.
     */
    private PowerManager.WakeLock wakeLock;

    protected DownloadUrlLoader(Context context, String threadPoolName) {
        super(context, threadPoolName);
    }

    public static DownloadUrlLoader getDefaultDownloadLoader(Context context) {
        // The loader is built on the first call. Later calls return the same loader whatever
        // context they pass.
        if (defaultDownloadLoader == null) {
            defaultDownloadLoader = new DownloadUrlLoader(context, "download");
            defaultDownloadLoader.name = "DownloadLoader";
        }
        return defaultDownloadLoader;
    }

    public static DownloadUrlLoader getDefaultSilentDownloadLoader(
            Context context) {
        if (defaultSilentLoader == null) {
            defaultSilentLoader = new DownloadUrlLoader(context, "slientdef");
            defaultSilentLoader.name = "SilentDownloadLoader";
            defaultSilentLoader.executor.setKeepAliveTime(10L,
                    TimeUnit.SECONDS);
        }
        return defaultSilentLoader;
    }

    public static DownloadUrlLoader getDefaultOrderLoader(Context context) {
        if (defaultOrderLoader == null) {
            defaultOrderLoader = new DownloadUrlLoader(context, "orderdef");
            defaultOrderLoader.name = "OrderDownloadLoader";
            defaultOrderLoader.executor.setKeepAliveTime(10L,
                    TimeUnit.SECONDS);
        }
        return defaultOrderLoader;
    }

    public static DownloadUrlLoader createDownloadUrlLoader(String name,
                                                            Context context) {
        // Each call makes a new loader with its own pool and wake lock. All of these pools share
        // the "childdef" thread-pool name.
        DownloadUrlLoader loader = new DownloadUrlLoader(context, "childdef");
        loader.name = name;
        loader.executor.setKeepAliveTime(10L, TimeUnit.SECONDS);
        return loader;
    }

    @Override
    public void cancel(String url, String postData) {
        super.cancel(url, postData);
        // The request is cancelled on this loader and also on the default DataLoader for the same
        // context.
        DataLoader.getDefault(this.mContext).cancel(url, postData);
    }

    @Override
    public void cancel(String url, HttpEntity postBody) {
        super.cancel(url, postBody);
        DataLoader.getDefault(this.mContext).cancel(url, postBody);
    }

    @Override
    public void cancelAll() {
        super.cancelAll();
        // After cancelling, the pool's partial wake lock is released if it is still held.
        if (wakeLock.isHeld()) {
            wakeLock.release();
        }
    }

    @Override
    protected ExecutorService createThreadPoolExecutor() {
        PowerManager pm = (PowerManager) mContext
                .getSystemService(Context.POWER_SERVICE);
        // A partial wake lock tagged with the class name is handed to the pool, which holds it
        // while work runs.
        wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                this.getClass().getName());
        // The pool uses an unbounded LinkedBlockingQueue with a 30-second keep-alive. Its real
        // parallelism is set later by setSimultaneousCount.
        executor = new DownloadThreadPool(wakeLock, 0, Integer.MAX_VALUE,
                30, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(),
                new AspThreadFactory(getThreadNamePrefix()));
        return executor;
    }

    public void setRejectedExecutionHandler(RejectedExecutionHandler handler) {
        executor.setRejectedExecutionHandler(handler);
    }

    public RejectedExecutionHandler getRejectedExecutionHandler() {
        return executor.getRejectedExecutionHandler();
    }

    public void setSimultaneousCount(int newSimultaneousCount) {
        // Zero or negative counts are raised to 1.
        if (newSimultaneousCount <= 0) {
            newSimultaneousCount = 1;
        }
        // a core size above the maximum is refused, so a raised count raises the maximum first
        if (newSimultaneousCount > executor.getMaximumPoolSize()) {
            executor.setMaximumPoolSize(newSimultaneousCount);
        }
        // Example: with the maximum at Integer.MAX_VALUE, a count of 3 sets the core to 3 and then
        // lowers the maximum to 3. A later count of 5 raises the maximum to 5 first. coreCount
        // keeps the value so beforeExecute can restore it after onAllTasksComplete zeroes the
        // core.
        executor.setCorePoolSize(newSimultaneousCount);
        executor.setMaximumPoolSize(newSimultaneousCount);
        coreCount = executor.getCorePoolSize();
        // Starts one idle core thread if fewer than the core count are running. The result is only
        // logged.
        boolean prestartCoreThread = executor.prestartCoreThread();
        AspLog.i(name, "setSimultaneousCount count=" + newSimultaneousCount
                + ",prestartCoreThread=" + prestartCoreThread);
    }

    public int getSimultaneousCount() {
        return executor.getCorePoolSize();
    }

    /**
     * Pool that ties core size and listener calls to busy and idle periods, reading coreCount and
     * eventListener from the enclosing loader.
     */
    final class DownloadThreadPool extends WakeThreadPoolExecutor {
        private boolean started = false;
        private DownloadUrlLoader owner;

        public DownloadThreadPool(PowerManager.WakeLock wakeLock, int corePoolSize,
                                  int maximumPoolSize, long keepAliveTime, TimeUnit unit,
                                  BlockingQueue<Runnable> workQueue, ThreadFactory threadFactory) {
            super(wakeLock, 0, Integer.MAX_VALUE, 30, unit, workQueue,
                    threadFactory);
            owner = DownloadUrlLoader.this;
        }

        @Override
        protected final void beforeExecute(Thread t, Runnable r) {
            // Restores the core size that onAllTasksComplete set to 0. If setSimultaneousCount was
            // never called, coreCount is 0 and the core stays 0.
            if (getCorePoolSize() == 0) {
                this.setCorePoolSize(coreCount);
            }
            super.beforeExecute(t, r);
            // The started flag is checked under the pool's lock, so onDownloadStart fires once per
            // busy period even when several workers begin together.
            synchronized(this) {
                if (!started) {
                    started = true;
                    // The listener is read once into a local, so a concurrent
                    // setDownloadEventListener cannot change it between the null check and the
                    // call.
                    DownloadEventListener l = eventListener;
                    if (l != null) {
                        l.onDownloadStart(owner);
                    }
                }
            }
        }

        @Override
        protected final void onAllTasksComplete() {
            // A core size of 0 lets idle threads die after the keep-alive. started is cleared
            // after the listener call, so the next task signals a new start.
            setCorePoolSize(0);
            DownloadEventListener l = eventListener;
            if (l != null) {
                l.onDownloadCompleted(owner);
            }
            synchronized(this) {
                if (started) {
                    started = false;
                }
            }
        }
    }

    public void setDownloadEventListener(DownloadEventListener l) {
        this.eventListener = l;
    }

    public static interface DownloadEventListener {

        void onDownloadStart(DownloadUrlLoader downloadUrlLoader);

        void onDownloadCompleted(DownloadUrlLoader downloadUrlLoader);

    }

    public Future<?> submit(Runnable task) {
        // A null task is rejected with NullPointerException, as ExecutorService.submit does.
        if (task == null) {
            throw new NullPointerException();
        }
        FutureTask<Void> ftask = new FutureTask<Void>(task, null);

        // The task runs through mExecutorService, and the returned FutureTask can be cancelled or
        // waited on. Its result is always null.
        mExecutorService.execute(ftask);
        return ftask;
    }

    public void shutdownNow() {
        mExecutorService.shutdownNow();
    }

    public void shutdown() {
        mExecutorService.shutdown();
    }

    /**
     * 提交一个阻塞任务，直到调用 endSubmitTasks 才结束
     */
    public void beginSubmitTasks() {
        // The semaphore starts with 0 permits, so this task holds a worker until endSubmitTasks
        // releases one. Each begin needs one end, and an extra end leaves a permit that lets the
        // next begin's task finish at once. An interrupt also ends the task.
        submit(new Runnable() {
            @Override
            public final void run() {
                try {
                    taskSemaphore.acquire();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

        });

    }

    /**
     * 释放 beginSubmitTasks 提交的阻塞任务
     */
    public void endSubmitTasks() {
        taskSemaphore.release();
    }

}
