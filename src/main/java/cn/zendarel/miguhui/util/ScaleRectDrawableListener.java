/*
 * Image-loader hook that center-crops bitmap drawables to the view's measured size, or to the max
 * size before layout. With ScaleType_FitXY it leaves all work to the base listener. It reuses the
 * corner suffix scheme for its reference tag.
 */
package cn.zendarel.miguhui.util;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import elmero.imageloader.ListViewDrawableListener;

public class ScaleRectDrawableListener extends ListViewDrawableListener{
	private int corner;
	public static int ScaleType_FitXY = 0;
	public static int ScaleType_CENTERCROP = 1;
	private int mScaleType = 0;
	public ScaleRectDrawableListener(int maxWidth, int maxHeight) {
		super(maxWidth,maxHeight);
	}
	public void setScaleType(int typt){
		mScaleType = typt;
	}

	@Override
	public Drawable onViewDrawablePrepare(View view, Drawable drawable) {
		// FitXY is the default, so nothing is cropped until setScaleType(ScaleType_CENTERCROP) is
		// called.
		if (mScaleType == ScaleType_FitXY){
			return super.onViewDrawablePrepare(view, drawable);
		}
		if (drawable instanceof BitmapDrawable) {
			Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
			// For a scale type other than 0 or 1, scaled stays null and the returned
			// BitmapDrawable wraps no bitmap.
			Bitmap scaled = null;
			if (view != null && view.getMeasuredWidth() != 0 && view.getMeasuredHeight() != 0) {
				if (mScaleType == ScaleType_CENTERCROP){
					scaled = ImageUtils.getRectCenterCropBitmap(bitmap,view.getMeasuredWidth(), view.getMeasuredHeight());
				}
			} else {
				if (mScaleType == ScaleType_CENTERCROP){
					scaled = ImageUtils.getRectCenterCropBitmap(bitmap, mMaxWidth, mMaxHeight);
				}
			}
			return new BitmapDrawable(view != null ? view.getResources() : null, scaled);
		}
		return super.onViewDrawablePrepare(view, drawable);
	}

	/**
	 * corner is never assigned in this class, so it stays 0 and the suffix is always "x0".
	 */
	@Override
	public String getReferenceTag(String tag) {
		return super.getReferenceTag(tag) + "x" + String.valueOf(corner);
	}
}
