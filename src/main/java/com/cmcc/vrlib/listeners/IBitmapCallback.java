/*
 * Receives a bitmap once it is ready.
 */
package com.cmcc.vrlib.listeners;

import android.graphics.Bitmap;

public interface IBitmapCallback {
    void bitmapReady(Bitmap bitmap);
}
