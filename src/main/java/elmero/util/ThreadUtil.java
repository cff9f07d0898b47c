package elmero.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Background work. Work is queued on a small shared pool; work queued with immediately=true
 * gets a thread at once instead of waiting behind the queue.
 */
public final class ThreadUtil {
    private static final int POOL_SIZE = 3;
    private static ExecutorService sQueue;
    private static ExecutorService sImmediate;

    private ThreadUtil() {
    }

    private static synchronized ExecutorService queue() {
        if (sQueue == null) {
            sQueue = Executors.newFixedThreadPool(POOL_SIZE, new AspThreadFactory("ThreadUtil-queue"));
        }
        return sQueue;
    }

    private static synchronized ExecutorService immediate() {
        if (sImmediate == null) {
            sImmediate = Executors.newCachedThreadPool(new AspThreadFactory("ThreadUtil-now"));
        }
        return sImmediate;
    }

    public static void queueWork(Runnable work) {
        queueWork(work, false);
    }

    public static void queueWork(Runnable work, boolean immediately) {
        if (work == null) {
            return;
        }
        (immediately ? immediate() : queue()).execute(work);
    }
}
