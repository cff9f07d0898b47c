/*
 * Takes a screenshot of an Activity's window below the status bar, scales it to a requested or
 * default size, and keeps it in one static Bitmap. getScreenshot reads that Bitmap and Clear
 * recycles it. ShotScreen must run before getScreenshot returns anything. Clear must only be
 * called while a screenshot is held.
 */
package cn.zendarel.miguhui.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.view.Display;
import android.view.View;

import java.io.ByteArrayOutputStream;

public class ScreenshotHelper {
	
	/**
	 * Size limit in kilobytes of the JPEG encoding, used by ZoomImageIfNeed.
	 */
	private static double MaxSize_WX = 320.0;
	private static int DefaultWidth = 96;
	private static int DefaultHeight = 96;

	private static Bitmap mBitmap = null;
	/**
	 * A null or non-Activity context stores null, replacing any earlier screenshot.
	 */
	static public void ShotScreen(Context context,int width, int heigh) {
		Bitmap bitmap = null;
		if (context != null && context instanceof Activity) {
			Activity activity = (Activity) context;
			View dView = activity.getWindow().getDecorView();
			dView.setDrawingCacheEnabled(true);
			// Drops the old cache so buildDrawingCache captures the current screen, not a stale
			// image.
			dView.destroyDrawingCache();
			dView.buildDrawingCache();
			Bitmap bmp = dView.getDrawingCache();

			Display display = activity.getWindowManager().getDefaultDisplay();
			int screenWidth = display.getWidth();
			int screenHeigh = display.getHeight();

			// Starts at the status-bar height and shortens the height by the same amount, cutting
			// off the status bar.
			Bitmap newbitmap = Bitmap.createBitmap(bmp, 0, UIUtils.getStatusBarHeight(context), screenWidth, screenHeigh - UIUtils.getStatusBarHeight(context));

			// Unless both sizes are positive, it falls back to 96x96 dp converted to pixels.
			if (width > 0 && heigh > 0) {
				bitmap = Bitmap.createScaledBitmap(newbitmap, width, heigh,false);
			} else {
				bitmap = Bitmap.createScaledBitmap(newbitmap,
						Utils.dip2px(context, DefaultWidth),
						Utils.dip2px(context, DefaultHeight), false);
			}

		}
		mBitmap = bitmap;
	}
	
	/**
	 * Measures the image's size as a quality-100 JPEG in whole kilobytes, using integer division.
	 * Above 320 KB it divides each side by the square root of the ratio, so the area shrinks by
	 * that ratio. For example, 1280 KB gives a ratio of 4, so 800x600 becomes 400x300.
	 */
	static private Bitmap ZoomImageIfNeed(Bitmap map) {
		double maxSize = MaxSize_WX;
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		map.compress(Bitmap.CompressFormat.JPEG, 100, output);
		byte[] buffer = output.toByteArray();
		double mid = buffer.length / 1024;
		if (mid > maxSize) {
			double i = mid / maxSize;
			map = ZoomImage(map, map.getWidth() / Math.sqrt(i),
					map.getHeight() / Math.sqrt(i));
		}
		return map;
	}

	/**
	 * Scales by separate x and y factors through a Matrix with filtering; a null input returns
	 * null.
	 */
	static private Bitmap ZoomImage(Bitmap bgImage, double newWidth,
			double newHeight) {
		if (bgImage == null)
			return null;
		float width = bgImage.getWidth();
		float height = bgImage.getHeight();
		Matrix matrix = new Matrix();
		float scaleWidht, scaleHeight;
		scaleWidht = ((float) newWidth) / width;
		scaleHeight = ((float) newHeight) / height;
		matrix.postScale(scaleWidht, scaleHeight);
		return Bitmap.createBitmap(bgImage, 0, 0, (int) width, (int) height,
				matrix, true);
	}
	
	static public Bitmap getScreenshot(){
		return mBitmap;
	}
	
	/**
	 * Throws a NullPointerException when no screenshot is held, so callers must check
	 * getScreenshot first.
	 */
	static public void Clear(){
		mBitmap.recycle();
		mBitmap = null;
	}
	
}
