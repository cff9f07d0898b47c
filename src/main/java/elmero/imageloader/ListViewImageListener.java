package elmero.imageloader;

import android.graphics.Bitmap;
import android.view.View;

/**
 * For bitmaps in list rows and pagers: a bitmap larger than the max size is scaled down to fit
 * it, keeping its aspect ratio.
 */
public class ListViewImageListener implements BaseViewImageLoader.ViewImageListener {
    protected int mMaxWidth;
    protected int mMaxHeight;

    public ListViewImageListener(int maxWidth, int maxHeight) {
        mMaxWidth = maxWidth;
        mMaxHeight = maxHeight;
    }

    /** Returns the bitmap to show; null keeps the loaded one. */
    @Override
    public Bitmap onViewImagePrepare(View view, Bitmap bitmap) {
        return ListViewDrawableListener.scaleToFit(bitmap, mMaxWidth, mMaxHeight);
    }

    @Override
    public void onViewImageChanged(View view, Bitmap bitmap, boolean success) {
    }
}
