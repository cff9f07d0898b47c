package com.zendarel.voiceads.utils;

import android.content.Context;

/** Looks up the app's resources by type and name; 0 when there is none. */
public class ResourceUtils {
    public static int getIdentifier(Context context, String type, String name) {
        if (context == null) {
            return 0;
        }
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
