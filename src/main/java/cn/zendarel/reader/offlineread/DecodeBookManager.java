/*
 * Manages offline book decoding by queueing one DecodeTask per ReadChapter on a single-thread pool
 * that holds a partial wake lock while it works. startDecode records each task in pendingTasks
 * before submitting it, and the task's Future is kept so it can be cancelled. A task leaves
 * pendingTasks when the pool finishes running it, or when stopDecode or cancelAll cancels it. The
 * pool lowers its core size to zero when all tasks complete and restores it from simultaneousCount
 * before the next task runs.
 */
package cn.zendarel.reader.offlineread;

import android.content.Context;
import android.os.PowerManager;

import cn.zendarel.reader.datamodule.ReadChapter;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import elmero.loader.thread.WakeThreadPoolExecutor;
import elmero.util.AspLog;

/**
 * @description: 离线书籍解码任务管理
 */
public class DecodeBookManager {
    private ThreadPoolExecutor executor;
    private Context context;
    private PowerManager.WakeLock wakeLock;
    /**
     * Thread count to restore when the pool has dropped its core size to zero;
     * setSimultaneousCount keeps it equal to the core size it last applied.
     */
    private int simultaneousCount = 1;
    private static DecodeBookManager instance;
    /**
     * Tasks submitted but not yet finished or cancelled, searched by content id.
     */
    private List<DecodeTask> pendingTasks = new ArrayList<>();

    private DecodeBookManager(Context context) {
        this.context = context;
        // Partial wake lock tagged with this class name; it is handed to the pool and released in
        // cancelAll if still held.
        wakeLock = ((PowerManager) this.context.getSystemService(Context.POWER_SERVICE)).newWakeLock(
                PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
        // One core and one maximum thread, 300 second keep-alive and an unbounded queue, so
        // submissions queue up rather than being rejected; DiscardPolicy silently drops anything
        // the pool does refuse.
        executor = new DecodeThreadPool(wakeLock, 1, 1, 300, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(), new MMThreadFactory("fixed"),
                new ThreadPoolExecutor.DiscardPolicy());
    }

    /**
     * Lazily creates the single manager; the context from the first call is kept and later
     * contexts are ignored.
     */
    public static DecodeBookManager getInstance(Context context) {
        if (null == instance) {
            instance = new DecodeBookManager(context);
            return instance;
        } else {
            return instance;
        }
    }

    /**
     * 1、构建解码任务 2、加入任务队列并处理
     */
    public void startDecode(ReadChapter chapter) {
        DecodeTask task = new DecodeTask(chapter);
        pendingTasks.add(task);
        task.future = executor.submit(task);
    }

    /**
     * 停止正在执行的独立任务
     */
    public void stopDecode(ReadChapter chapter) {
        for (DecodeTask task : pendingTasks) {
            if (task != null && task.chapter != null && task.chapter.mContentId.equalsIgnoreCase(chapter.mContentId)) {
                task.cancel();
                break;
            }
        }
    }

    /**
     * 取消所有解码任务 (包括缓存队列和正在执行的任务)
     */
    public void cancelAll() {
        // The copy is iterated because cancel removes each task from pendingTasks, which would
        // otherwise change the list during the loop.
        CopyOnWriteArrayList<DecodeTask> taskTemp = new CopyOnWriteArrayList<>(pendingTasks);
        pendingTasks.clear();
        for (DecodeTask task : taskTemp) {
            if (task != null) {
                task.cancel();
            }
        }
        if (wakeLock.isHeld()) {
            wakeLock.release();//释放唤醒锁
        }
    }

    /**
     * A count of zero or less becomes 1. The maximum is raised first because setCorePoolSize
     * rejects a core size above the maximum: with maximum 1 and count 3, the maximum becomes 3,
     * then core 3, then simultaneousCount 3. Lowering from 3 to 1 sets core 1 first, then maximum
     * 1.
     */
    public void setSimultaneousCount(int count) {
        if (count <= 0) {
            count = 1;
        }
        if (count > executor.getMaximumPoolSize()) {
            executor.setMaximumPoolSize(count);
        }
        executor.setCorePoolSize(count);
        executor.setMaximumPoolSize(count);
        simultaneousCount = executor.getCorePoolSize();
    }

    /**
     * 判断mebook是否在解码任务中
     */
    public boolean ifMebBookDecoding(String id) {
        for (DecodeTask task : pendingTasks) {
            if (task.chapter != null && task.chapter.mContentId != null) {
                if (task.chapter.mContentId.equals(id))
                    return true;
            }
        }
        return false;
    }

    public void removeMebBookDecoding(String id) {
        for (DecodeTask task : pendingTasks) {
            if (task.chapter != null && task.chapter.mContentId != null) {
                if (task.chapter.mContentId.equals(id)) {
                    // Breaking right after the removal avoids continuing to iterate a list that
                    // has just been modified.
                    pendingTasks.remove(task);
                    break;
                }
            }
        }
    }

    final class DecodeThreadPool extends WakeThreadPoolExecutor {
        private DecodeBookManager owner;

        public DecodeThreadPool(PowerManager.WakeLock wl, int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit, BlockingQueue<Runnable> workQueue, ThreadFactory threadFactory, RejectedExecutionHandler handler) {
            super(wl, 1, 1, 300, unit, workQueue, threadFactory, handler);
            owner = DecodeBookManager.this;
        }

        @Override
        protected final void beforeExecute(Thread t, Runnable r) {
            // Restores the thread count after onAllTasksComplete has set the core size to zero.
            if (getCorePoolSize() == 0)
                setCorePoolSize(owner.simultaneousCount);
            // Priority 4 is one below Thread.NORM_PRIORITY, so decoding yields to normal threads.
            t.setPriority(4);
            super.beforeExecute(t, r);
        }

        @Override
        protected final void afterExecute(Runnable r, Throwable t) {
            super.afterExecute(r, t);
            Runnable runnable = null;
            // Unwraps the submitted DecodeTask from its MyFutureTask wrapper so the finished task
            // can be dropped from pendingTasks by content id.
            if (r instanceof MyFutureTask) {
                MyFutureTask list = (MyFutureTask) r;
                runnable = list.mRunnable;
            }
            if (runnable instanceof DecodeTask) {
                DecodeTask pdfTask = (DecodeTask) runnable;
                if (null != pdfTask)
                    owner.removeMebBookDecoding(((DecodeTask) runnable).chapter.mContentId);
            }
            try {
                // Blocks this worker for 1.5 seconds after each task, which delays the next queued
                // task on the same thread.
                Thread.sleep(1500L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        @Override
        protected final void onAllTasksComplete() {
            setCorePoolSize(0);
        }
    }

    /**
     * Names threads "prefix:n", where n counts up from 1 for each thread this factory creates.
     */
    public final class MMThreadFactory implements ThreadFactory {
        private final AtomicInteger counter;
        private final String prefix;

        public MMThreadFactory(String prefix) {
            counter = new AtomicInteger(1);
            this.prefix = prefix;
        }

        public final Thread newThread(Runnable runnable) {
            int id = counter.getAndIncrement();
            if (AspLog.isPrintLog)
                AspLog.d("MMThreadFactory", (new StringBuilder("newThread--")).append(prefix).append(":").append(id).toString());
            return new Thread(runnable, (new StringBuilder(String.valueOf(prefix))).append(":").
                    append(id).toString());
        }
    }

    /**
     * Each task owns its own OfflineBookRead, so stopping one chapter does not affect another
     * task's reader.
     */
    final class DecodeTask implements Runnable {
        private OfflineBookRead reader;
        public ReadChapter chapter;
        private DecodeBookManager owner;
        private Future<?> future;

        public DecodeTask(ReadChapter chapter) {
            owner = DecodeBookManager.this;
            this.chapter = chapter;
            reader = new OfflineBookRead(DecodeBookManager.this.context);
        }

        @Override
        public final void run() {
            reader.downloadBookCer(chapter);
        }

        /**
         * future.cancel(false) keeps a task that is already running from being interrupted;
         * reader.stopTask is what asks the running work to stop.
         */
        public final void cancel() {
            reader.stopTask(chapter.mContentId);
            owner.pendingTasks.remove(this);
            if (future != null) {
                future.cancel(false);
            }
        }
    }
}
