/*
 * Image-loader hook that turns bitmap drawables into rounded-corner bitmaps. It fits them to the
 * view's measured size, or to the max size when the view is missing or not yet measured.
 * setScaleType chooses between a center crop and a plain fit. The corner radius is added to the
 * reference tag.
 */
package cn.zendarel.miguhui.util;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import elmero.imageloader.ListViewDrawableListener;

public class RoundRectDrawableListener extends ListViewDrawableListener {
	private int corner;
	public static int ScaleType_FitXY = 0;
	public static int ScaleType_CENTERCROP = 1;
	private int mScaleType = 0;

	public RoundRectDrawableListener(int maxWidth, int maxHeight, int corner) {
		super(maxWidth,maxHeight);
		this.corner = corner;
	}
	
	public void setScaleType(int typt){
		mScaleType = typt;
	}

	@Override
	public Drawable onViewDrawablePrepare(View view, Drawable drawable) {
		// Drawables that are not bitmaps go to the base listener unchanged.
		if (drawable instanceof BitmapDrawable) {
			Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
			// A zero measured size means layout has not run yet, so the mMaxWidth/mMaxHeight
			// bounds are used instead.
			if (view != null && view.getMeasuredWidth() != 0 && view.getMeasuredHeight() != 0) {
				// Any mScaleType other than ScaleType_CENTERCROP takes the getRoundedCornerBitmap
				// path.
				if (mScaleType == ScaleType_CENTERCROP){
					bitmap = ImageUtils.getCenterCropRectRoundedCornerBitmap(bitmap,view.getMeasuredWidth(), view.getMeasuredHeight(),corner);
				}else{
					bitmap = ImageUtils.getRoundedCornerBitmap(bitmap,view.getMeasuredWidth(), view.getMeasuredHeight(), corner);
				}
				return new BitmapDrawable(view.getResources(), bitmap);
			} else {
				if (mScaleType == ScaleType_CENTERCROP){
					bitmap = ImageUtils.getCenterCropRectRoundedCornerBitmap(bitmap, mMaxWidth, mMaxHeight,corner);
				}else{
					bitmap = ImageUtils.getRoundedCornerBitmap(bitmap, mMaxWidth, mMaxHeight, corner);
				}
			}
			// Reached only on the max-size path, where view may be null.
			return new BitmapDrawable(view != null ? view.getResources() : null, bitmap);
		}
		return super.onViewDrawablePrepare(view, drawable);
	}

	/**
	 * Appends the radius, for example "x8" for corner 8, so listeners with different corners give
	 * different tags for one image.
	 */
	@Override
	public String getReferenceTag(String tag) {
		return super.getReferenceTag(tag) + "x" + String.valueOf(corner);
	}
}
