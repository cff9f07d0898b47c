package com.ixnodor.agent.app.mobile.g2;

/**
 * Collects the phase times of native requests from libIxnodor into MobileDispatcher.mHttpNative.
 * This build has no such library, so there is nothing to collect and the thread ends.
 */
public class HttpNativeCollection extends Thread {
    public HttpNativeCollection() {
        setName("ixnodor-httpnative");
    }

    @Override
    public void run() {
    }
}
