package com.weldazo.cssdk.ui.adapter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Reads a chat picture from its file, scaled down to at most about 400 px a side.
 */
public class BitmapUtil {
    private static final int MAX_SIDE = 400;

    public static Bitmap getBitmap(String path) {
        if (path == null) {
            return null;
        }
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, o);
        int sample = 1;
        while (o.outWidth / (sample * 2) >= MAX_SIDE || o.outHeight / (sample * 2) >= MAX_SIDE) {
            sample *= 2;
        }
        o = new BitmapFactory.Options();
        o.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, o);
    }
}
