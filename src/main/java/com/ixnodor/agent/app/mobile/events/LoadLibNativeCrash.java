package com.ixnodor.agent.app.mobile.events;

/** Native crash capture of libIxnodor; called only once that library has loaded. */
public class LoadLibNativeCrash {
    public static native void nativeInit();
}
