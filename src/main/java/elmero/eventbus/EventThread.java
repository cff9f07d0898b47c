package elmero.eventbus;

/** The thread an observer's callback runs on. */
public enum EventThread {
    /** The main (UI) thread. */
    MAIN_THREAD
}
