package com.zendarel.voiceads.utils;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

/**
 * The ad SDK's log. record and show also take a level; show toasts the text when the debug level
 * (setLevel) reaches it, record only logs it.
 */
public class AdLog {
    private static int showLevel = 0;

    public static void setLevel(int level) {
        showLevel = level;
    }

    public static void verbose(String tag, String msg) {
        Log.v(tag, String.valueOf(msg));
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void info(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        error(tag, msg);
    }

    public static void print(String tag, String msg) {
        debug(tag, msg);
    }

    public static void trace(String tag, String msg) {
        verbose(tag, msg);
    }

    public static void record(Context context, String msg, int level) {
        debug("Ad_Android_SDK", msg);
    }

    public static void show(Context context, String msg, int level) {
        debug("Ad_Android_SDK", msg);
        if (context != null && showLevel > 0 && level <= showLevel) {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        }
    }
}
