package elmero.message;

/**
 * Sends messages to the {@link MessageLooper} of the thread that made the handler and handles
 * them there, one after another.
 */
public class MessageHandler {
    private final MessageLooper mLooper;

    public MessageHandler() {
        mLooper = MessageLooper.myLooper();
        if (mLooper == null) {
            throw new IllegalStateException("Can't create handler inside thread that has not called MessageLooper.prepare()");
        }
    }

    public MessageLooper getLooper() {
        return mLooper;
    }

    public LocalMessage obtainMessage(int what) {
        LocalMessage m = new LocalMessage();
        m.what = what;
        m.target = this;
        return m;
    }

    /** Queues the message; false when the looper has quit. */
    public boolean sendMessage(LocalMessage msg) {
        msg.target = this;
        return mLooper.enqueue(msg);
    }

    public boolean hasMessages(int what) {
        return mLooper.has(this, what);
    }

    public void removeMessages(int what) {
        mLooper.remove(this, what);
    }

    void dispatchMessage(LocalMessage msg) {
        handleMessage(msg);
    }

    /** Handles a message; subclasses override it. */
    public void handleMessage(LocalMessage msg) {
    }
}
