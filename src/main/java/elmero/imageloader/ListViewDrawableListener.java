package elmero.imageloader;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * For images in list rows: a bitmap larger than the max size is scaled down to fit it, keeping
 * its aspect ratio, before it is shown.
 */
public class ListViewDrawableListener implements BaseViewDrawableLoader.ViewDrawableListener {
    protected int mMaxWidth;
    protected int mMaxHeight;

    public ListViewDrawableListener(int maxWidth, int maxHeight) {
        mMaxWidth = maxWidth;
        mMaxHeight = maxHeight;
    }

    @Override
    public Drawable onViewDrawablePrepare(View view, Drawable drawable) {
        if (!(drawable instanceof BitmapDrawable)) {
            return drawable;
        }
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        Bitmap scaled = scaleToFit(bitmap, mMaxWidth, mMaxHeight);
        if (scaled == bitmap) {
            return drawable;
        }
        return new BitmapDrawable(view != null ? view.getResources() : null, scaled);
    }

    @Override
    public void onViewDrawableChanged(View view, Drawable drawable, boolean isNewLoad) {
    }

    /** The cache tag of the prepared image: the url with the max size, e.g. "u_76x76". */
    @Override
    public String getReferenceTag(String url) {
        return url + "_" + mMaxWidth + "x" + mMaxHeight;
    }

    static Bitmap scaleToFit(Bitmap bitmap, int maxWidth, int maxHeight) {
        if (bitmap == null || maxWidth <= 0 || maxHeight <= 0) {
            return bitmap;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        if (w <= maxWidth && h <= maxHeight) {
            return bitmap;
        }
        float scale = Math.min((float) maxWidth / w, (float) maxHeight / h);
        int dw = Math.max(1, Math.round(w * scale));
        int dh = Math.max(1, Math.round(h * scale));
        return Bitmap.createScaledBitmap(bitmap, dw, dh, true);
    }
}
