package com.ixnodor.agent.app.util;

/**
 * The agent's clock: device time plus an offset to the collecting server's time. With no time
 * server configured the offset stays 0 and synchronising only marks the clock as synchronised.
 * getIxnodorTimeMilli(t) puts a device time (e.g. one a web page reported) on the same clock.
 */
public class IxnodorTimer {
    private static volatile long offset;
    private static volatile boolean synced;

    public static long getIxnodorTimeMilli() {
        return System.currentTimeMillis() + offset;
    }

    public static long getIxnodorTimeMilli(long deviceMilli) {
        return deviceMilli <= 0 ? deviceMilli : deviceMilli + offset;
    }

    public static boolean isSynecd() {
        return synced;
    }

    public static synchronized void synceIxnodorTime() {
        synced = true;
    }
}
