package com.ixnodor.agent.app.mobile.g2;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.Base64;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.util.List;

/** The view a listener call was about, and a picture of it. */
public class ViewHelper {
    /** The first View among the listener's arguments (for onClick(View) that is the clicked view). */
    public static View getCurrentView(List<Object> args, String interfaceName) {
        if (args == null) {
            return null;
        }
        for (Object o : args) {
            if (o instanceof View) {
                return (View) o;
            }
        }
        return null;
    }

    /** The view drawn to a JPEG, base64; null for a view with no size. */
    public static String getScreenImage(View v) {
        View root = v.getRootView();
        if (root.getWidth() <= 0 || root.getHeight() <= 0) {
            return null;
        }
        Bitmap bm = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.RGB_565);
        root.draw(new Canvas(bm));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.JPEG, 60, out);
        bm.recycle();
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }
}
