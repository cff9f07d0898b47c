package com.zendarel.voiceads.utils.download.core.config;

import android.content.Context;

/**
 * Set-up of the ad SDK's download engine: it keeps the application context, and gives the prefix
 * of the engine's broadcast actions.
 */
public class DownloadInitializer {
    private static Context appContext;

    public static synchronized void initialize(Context context) {
        if (appContext == null && context != null) {
            appContext = context.getApplicationContext();
        }
    }

    public static Context getContext() {
        return appContext;
    }

    public static String getPrefix() {
        return "com.zendarel.download";
    }
}
