package com.weldazo.sdk.qplus.utils;

/**
 * The SDK's log: android.util.Log under the SDK's tag when the caller gives none.
 */
public class Log {
    private static final String TAG = "CSSDK";

    private static String tag(String tag) {
        return tag == null || tag.length() == 0 ? TAG : tag;
    }

    public static void d(String tag, String msg) {
        android.util.Log.d(tag(tag), String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        android.util.Log.e(tag(tag), String.valueOf(msg));
    }

    public static void v(String tag, String msg) {
        android.util.Log.v(tag(tag), String.valueOf(msg));
    }
}
