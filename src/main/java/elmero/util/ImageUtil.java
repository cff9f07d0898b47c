package elmero.util;

import java.io.ByteArrayOutputStream;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public final class ImageUtil {
    private ImageUtil() {
    }

    /** The bitmap behind a drawable (an animation's first frame), or null. */
    public static Bitmap getBitmapFrom(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        if (drawable instanceof AnimationDrawable && ((AnimationDrawable) drawable).getNumberOfFrames() > 0) {
            return getBitmapFrom(((AnimationDrawable) drawable).getFrame(0));
        }
        return null;
    }

    /**
     * The bitmap as JPEG, at the best quality that keeps it within maxBytes (quality 10 at worst).
     *
     * @param needRecycle recycle the bitmap afterwards
     */
    public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle, int maxBytes) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int quality = 100;
        Bitmap src = bmp;
        if (bmp.hasAlpha()) {
            // JPEG has no alpha: draw on white so that transparent parts don't turn black
            src = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), Bitmap.Config.RGB_565);
            Canvas c = new Canvas(src);
            c.drawColor(Color.WHITE);
            c.drawBitmap(bmp, 0, 0, null);
        }
        src.compress(Bitmap.CompressFormat.JPEG, quality, out);
        while (out.size() > maxBytes && quality > 10) {
            quality -= 10;
            out.reset();
            src.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
        if (src != bmp) {
            src.recycle();
        }
        if (needRecycle) {
            bmp.recycle();
        }
        return out.toByteArray();
    }
}
