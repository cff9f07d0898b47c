package com.weldazo.sdk.qplus.utils;

import android.view.View;

/**
 * The size a view wants, measured before it is shown (for a popup's size).
 */
public class ViewHelper {
    private static void measure(View v) {
        int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        v.measure(spec, spec);
    }

    public static int getWidth(View v) {
        measure(v);
        return v.getMeasuredWidth();
    }

    public static int getHeight(View v) {
        measure(v);
        return v.getMeasuredHeight();
    }
}
