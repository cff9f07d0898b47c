package com.ixnodor.agent.app.mobile.events;

/**
 * The native (curl) request collector. Its data comes from libIxnodor, which this build doesn't
 * have; without it there is nothing to collect and the thread ends.
 */
public class CurlInfoCollection extends Thread {
    public CurlInfoCollection() {
        setDaemon(true);
        setName("ixnodor-curl");
    }

    @Override
    public void run() {
        // no native collector: MobileDispatcher.mHttpNative stays as the Java side fills it
    }
}
