/*
 * Image-loader listener that turns each loaded bitmap into a center-cropped or rounded-corner
 * bitmap sized to the target view. When the view is null or not yet measured, it uses the
 * configured maximum size instead. It also appends the corner radius to the cache reference tag,
 * so images prepared with different radii are kept apart.
 */
package cn.zendarel.miguhui.util;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import elmero.imageloader.ListViewDrawableListener;

public class SquareDrawableListener extends ListViewDrawableListener {

    public static int ScaleType_FitXY = 0;
    public static int ScaleType_CENTERCROP = 1;
    /**
     * Defaults to center crop (1); any value other than ScaleType_CENTERCROP takes the
     * rounded-corner path.
     */
    private int mScaleType = 1;
    private int corner = 0;

    public SquareDrawableListener(int width, int height, int corner) {
        super(width, height);
        this.corner = corner;
    }

    public void setScaleType(int scaleType) {
        mScaleType = scaleType;
    }

    @Override
    public Drawable onViewDrawablePrepare(View v, Drawable sourceDrawable) {
        if (sourceDrawable instanceof BitmapDrawable) {
            Bitmap srcBitmap = ((BitmapDrawable) sourceDrawable).getBitmap();

            Bitmap bitmap;
            // fall back to the configured maximum size when the view has not been measured
            if (v == null || v.getMeasuredWidth() == 0 || v.getMeasuredHeight() == 0) {
                // The corner radius is applied only on the rounded-corner path; center crop takes
                // just a width.
                if (mScaleType == ScaleType_CENTERCROP) {
                    bitmap = ImageUtils.ImageCrop(srcBitmap, mMaxWidth);
                } else {
                    bitmap = ImageUtils.getRoundedCornerBitmap(srcBitmap, mMaxWidth, mMaxHeight, corner);
                }
            } else {
                if (mScaleType == ScaleType_CENTERCROP) {
                    bitmap = ImageUtils.ImageCrop(srcBitmap, v.getMeasuredWidth());
                } else {
                    bitmap = ImageUtils.getRoundedCornerBitmap(srcBitmap, v.getMeasuredWidth(), v.getMeasuredHeight(),corner);
                }
            }

            return new BitmapDrawable(v != null ? v.getResources() : null, bitmap);
        } else {
            // Non-bitmap drawables are passed to the base listener unchanged.
            return super.onViewDrawablePrepare(v, sourceDrawable);
        }
    }

    @Override
    public String getReferenceTag(String sourceUrl) {
        String referenceTag = super.getReferenceTag(sourceUrl);
        // E.g. a base tag T with corner 8 becomes Tx8.
        referenceTag = referenceTag + "x" + String.valueOf(corner);
        return referenceTag;
    }
}
