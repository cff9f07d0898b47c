package elmero.util;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/** Names the threads "PREFIX-N" and runs them in the background priority. */
public class AspThreadFactory implements ThreadFactory {
    private final String mPrefix;
    private final AtomicInteger mCount = new AtomicInteger(1);

    public AspThreadFactory(String prefix) {
        mPrefix = prefix == null ? "AspThread" : prefix;
    }

    @Override
    public Thread newThread(final Runnable r) {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
                r.run();
            }
        }, mPrefix + "-" + mCount.getAndIncrement());
        t.setDaemon(false);
        return t;
    }
}
