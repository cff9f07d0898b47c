/*
 * Logs an uncaught exception with its stack trace. It then hands the exception to the handler that
 * was the default when this object was built, or exits the process with -1 if there was none.
 */
package cn.zendarel.miguhui.app;

import android.content.Context;
import android.util.Log;

import elmero.util.AspLog;

public class DefUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {
    private final String TAG = "DefUncaughtExceptionHandler";
    private Thread.UncaughtExceptionHandler mDefaultHandler;
    private Context mContext;
    
    public DefUncaughtExceptionHandler(Context context) {
        mContext = context;
        // Captured at construction, so build this before installing it as the default. Built
        // afterwards, it would capture itself and call itself again.
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    }
    
    @Override
    public void uncaughtException(Thread thread, Throwable reason) {
    	if (reason != null)
    		reason.printStackTrace();
        String callstack = Log.getStackTraceString(reason);
        AspLog.e(TAG, "uncaughtException reason="+reason + ",callstack="+callstack);
        if (mDefaultHandler != null) {
        	mDefaultHandler.uncaughtException(thread, reason); 
        } else {
            Runtime.getRuntime().exit(-1);
        }
    }
}
