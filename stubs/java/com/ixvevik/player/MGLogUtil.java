/*
 * Stand-in for the video player SDK's logger (com.ixvevik.player.MGLogUtil), which no registry
 * serves. MGLog writes to android.util.Log.
 */
package com.ixvevik.player;

import android.util.Log;

public class MGLogUtil {
    public static class MGLog {
        public static void d(String tag, String msg) {
            Log.d(tag, msg);
        }

        public static void i(String tag, String msg) {
            Log.i(tag, msg);
        }
    }
}
