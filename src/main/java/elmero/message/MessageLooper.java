package elmero.message;

import java.util.LinkedList;

/**
 * A message loop on a plain thread (no android.os.Looper needed): prepare() on the thread, make
 * the handlers, then loop() handles the queued messages in order until quit().
 */
public final class MessageLooper {
    private static final ThreadLocal<MessageLooper> sLooper = new ThreadLocal<MessageLooper>();

    private final LinkedList<LocalMessage> mQueue = new LinkedList<LocalMessage>();
    private final Thread mThread;
    private boolean mQuit;

    private MessageLooper() {
        mThread = Thread.currentThread();
    }

    /**
     * Gives the calling thread a new looper. A looper left behind by an earlier run on the same
     * (pooled) thread is quit and replaced.
     */
    public static void prepare() {
        MessageLooper old = sLooper.get();
        if (old != null) {
            old.quit();
        }
        sLooper.set(new MessageLooper());
    }

    /** The looper of the calling thread, or null. */
    public static MessageLooper myLooper() {
        return sLooper.get();
    }

    public Thread getThread() {
        return mThread;
    }

    /** Handles the messages of this thread's looper until it quits (a quit looper is released). */
    public static void loop() {
        MessageLooper me = myLooper();
        if (me == null) {
            throw new IllegalStateException("No MessageLooper; MessageLooper.prepare() wasn't called on this thread.");
        }
        try {
            while (true) {
                LocalMessage msg = me.next();
                if (msg == null) {
                    return;
                }
                msg.target.dispatchMessage(msg);
            }
        } finally {
            sLooper.remove();
        }
    }

    private synchronized LocalMessage next() {
        while (!mQuit && mQueue.isEmpty()) {
            try {
                wait();
            } catch (InterruptedException e) {
                mQuit = true;
                Thread.currentThread().interrupt();
            }
        }
        return mQuit ? null : mQueue.removeFirst();
    }

    /** Ends loop() once the message being handled is done; later messages are dropped. */
    public synchronized void quit() {
        mQuit = true;
        mQueue.clear();
        notifyAll();
    }

    synchronized boolean enqueue(LocalMessage msg) {
        if (mQuit) {
            return false;
        }
        mQueue.addLast(msg);
        notifyAll();
        return true;
    }

    synchronized boolean has(MessageHandler h, int what) {
        for (LocalMessage m : mQueue) {
            if (m.target == h && m.what == what) {
                return true;
            }
        }
        return false;
    }

    synchronized void remove(MessageHandler h, int what) {
        for (java.util.Iterator<LocalMessage> it = mQueue.iterator(); it.hasNext();) {
            LocalMessage m = it.next();
            if (m.target == h && m.what == what) {
                it.remove();
            }
        }
    }
}
