package com.weldazo.sdk.qplus.utils;

import android.content.res.Resources;

/**
 * Sizes on screen.
 */
public class GraphicsUtil {
    public static int dipToPixel(int dip) {
        return (int) (dip * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
