package com.ixnodor.agent.app.intercept;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.ixnodor.agent.app.util.IxnodorTimer;
import com.ixnodor.agent.app.util.StringUtil;

import org.json.JSONObject;

/**
 * Records the app's crashes: an uncaught exception is stored as a "crash" event, then handed on
 * to the handler that was there before.
 */
public class InterceptHelper {
    private static boolean installed;

    public static synchronized void handleException() {
        if (installed) {
            return;
        }
        installed = true;
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                try {
                    JSONObject o = new JSONObject();
                    o.put("timestamp", IxnodorTimer.getIxnodorTimeMilli());
                    o.put("thread", t.getName());
                    o.put("type", e.getClass().getName());
                    o.put("message", String.valueOf(e.getMessage()));
                    o.put("stack", StringUtil.printError(e));
                    MobileDispatcher.dbinsert(o.toString(), "crash");
                } catch (Throwable ignored) {
                    // the crash goes on to the earlier handler anyway
                }
                if (previous != null) {
                    previous.uncaughtException(t, e);
                }
            }
        });
    }
}
