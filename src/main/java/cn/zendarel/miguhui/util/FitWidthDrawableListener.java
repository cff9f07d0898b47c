/*
 * Crops bitmap images to a fixed height-to-width ratio before the list image loader shows them,
 * keeping the bottom part. onViewDrawablePrepare computes the crop, passes the cropped drawable to
 * the base listener and recycles the crop when the base returned another bitmap. getReferenceTag
 * makes the ratio part of the cache tag.
 */
package cn.zendarel.miguhui.util;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import elmero.imageloader.ListViewDrawableListener;

/**
 * 宽度自适应图片加载监听器<br>
 * 按宽度计算高度，保留图片底部，剪切顶部超出部分
 */
public class FitWidthDrawableListener extends ListViewDrawableListener {
	
	/**
	 * 图片的高宽比，剪切高度超过图片高度时，保留原始高度
	 */
	private float aspectRatio;
	
	public FitWidthDrawableListener(int defaultDrawableResId, int errorDrawableResId, float aspectRatio) {
		super(defaultDrawableResId, errorDrawableResId);
		
		this.aspectRatio = aspectRatio;
	}
	
	@Override
	public Drawable onViewDrawablePrepare(View v, Drawable srcDrawable) {
		if (srcDrawable instanceof BitmapDrawable) {
			Bitmap bitmap = ((BitmapDrawable) srcDrawable).getBitmap();
			int width = bitmap.getWidth();
			// For a 400x600 bitmap and ratio 0.5 the height is 200, so rows 400 to 600 are kept; a
			// ratio giving more than 600 keeps the whole image.
			int height = (int)(width * aspectRatio);
			if (height > bitmap.getHeight()) {
				height = bitmap.getHeight();
			}
			
			Bitmap cropped = Bitmap.createBitmap(bitmap, 0, bitmap.getHeight() - height, bitmap.getWidth(), height);
			
			srcDrawable = new BitmapDrawable(v.getResources(), cropped);
			
			Drawable resultDrawable = super.onViewDrawablePrepare(v, srcDrawable);
			
			// 回收无用Bitmap
			Bitmap destBitmap = null;
			if (resultDrawable instanceof BitmapDrawable) {
				destBitmap = ((BitmapDrawable) resultDrawable).getBitmap();
			}
			// The crop is recycled only when the base did not return it and it is a bitmap
			// separate from the source.
			if (destBitmap != cropped && cropped != bitmap) {
				cropped.recycle();
			}
			return resultDrawable;
		} else {
			return super.onViewDrawablePrepare(v, srcDrawable);
		}
	}
	
	@Override
	public String getReferenceTag(String url) {
		// The suffix keeps crops of one URL at different ratios apart, e.g. "cx0.5" for ratio 0.5.
		return super.getReferenceTag(url) + "cx" + String.valueOf(aspectRatio);
	}
}
