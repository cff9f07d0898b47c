/*
 * Produces display-ready bitmaps in four ways: a centered square crop, a centered crop with
 * rounded corners, a plain stretch with rounded corners, and a matrix-based center crop. The
 * rounded variants scale first. They then paint a rounded-rectangle mask into a new transparent
 * ARGB_8888 bitmap and draw the scaled image over it with SRC_IN. Each method returns a new
 * bitmap, and only intermediate scaled copies are recycled.
 */
package cn.zendarel.miguhui.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

public class ImageUtils {

	/**
	 * 截取图片中心的正方形区域，并缩放为指定边长。
	 * 
	 * @param bitmap
	 * @param screenWidth
	 * @return
	 */
	public static Bitmap ImageCrop(Bitmap bitmap, int screenWidth) {
		if (bitmap == null)
			return null;
		int w = bitmap.getWidth(); // 得到图片的宽，高
		int h = bitmap.getHeight();
		// The square side is the shorter edge, and the offset centers it along the longer edge:
		// with 800x600 the side is 600, retX = (800-600)/2 = 100 and retY = 0.
		int wh = w > h ? h : w;// 裁切后所取的正方形区域边长
		int retX = w > h ? (w - h) / 2 : 0;// 基于原图，取正方形左上角x坐标
		int retY = w > h ? 0 : (h - w) / 2;
		// 下面这句是关键
		bitmap = Bitmap.createBitmap(bitmap, retX, retY, wh, wh, null, false);
		// The square is stretched to screenWidth on both axes, so the result is screenWidth x
		// screenWidth whatever the source size.
		bitmap = Bitmap.createScaledBitmap(bitmap, screenWidth, screenWidth, false);
		return bitmap;
	}

	/**
	 * 获取图片显示，中心居中，超出部分不显示，同时带圆角的效果。
	 * 
	 * @param bitmap
	 * @param width
	 * @param height
	 * @param cornerRadius
	 * @return
	 */
	public static Bitmap getCenterCropRectRoundedCornerBitmap(Bitmap bitmap, int width, int height, int cornerRadius) {
		Bitmap sourceBitmap = null;
		if (bitmap == null) {
			return sourceBitmap;
		}
		int sWidth = bitmap.getWidth();
		int sHeight = bitmap.getHeight();

		boolean isVertical;
		// A target taller than wide takes the vertical branch, and a square target takes the
		// other. Both branches compare target aspect nh with source aspect oh, match one side
		// exactly and let the other overflow.
		if ((float) height / width > 1.0f) {
			isVertical = true;
		} else {
			isVertical = false;
		}
		
		Bitmap scaledBitmap = bitmap;
		int x = 0, y = 0;
		if (isVertical) {
			// 竖图
			float nh = (float) height / width;
			float oh = (float) sHeight / sWidth;
			if (nh > oh) {
				// 新高更高，基于新高，缩小宽
				int nw = (int) (sWidth / ((float) sHeight / height));
				scaledBitmap = Bitmap.createScaledBitmap(bitmap, nw, height, false);
				x = (nw - width) / 2;
			} else if (nh < oh) {
				// 新高更矮，基于新宽，缩小高
				int nh2 = (int) (sHeight / ((float) sWidth / width));
				scaledBitmap = Bitmap.createScaledBitmap(bitmap, width, nh2, false);
				y = (nh2 - height) / 2;
			} else {
				scaledBitmap = Bitmap.createScaledBitmap(bitmap, width, height, false);
			}
		} else {
			float nh = (float) height / width;
			float oh = (float) sHeight / sWidth;
			if (nh < oh) {
				// 新高更矮，基于新宽，缩放高
				int nh2 = (int) (sHeight / ((float) sWidth / width));
				scaledBitmap = Bitmap.createScaledBitmap(bitmap, width, nh2, false);
				y = (nh2 - height) / 2;
			} else if (nh > oh) {
				// 新高更高，基于新高，缩放宽
				int nw = (int) (sWidth / ((float) sHeight / height));
				scaledBitmap = Bitmap.createScaledBitmap(bitmap, nw, height, false);
				x = (nw - width) / 2;
			} else {
				scaledBitmap = Bitmap.createScaledBitmap(bitmap, width, height, false);
			}
		}
		
		sourceBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(sourceBitmap);
		Paint paint = new Paint();
		Rect rect = new Rect(0, 0, width, height);
		// rect2 is a width x height window at (x, y) in the scaled image, so drawBitmap copies its
		// centered part 1:1 onto rect.
		Rect rect2 = new Rect(x, y, x+width, y+height);
		RectF rectF = new RectF(rect);

		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(0xff424242);
		canvas.drawRoundRect(rectF, cornerRadius, cornerRadius, paint);

		canvas.clipRect(rect);
		// SRC_IN keeps bitmap pixels only where the mask has alpha, so the corners stay
		// transparent. The mode must be set after the mask is drawn, because a mask drawn with
		// SRC_IN onto the empty canvas would leave nothing.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(scaledBitmap, rect2, rect, paint);
		
		// createScaledBitmap can return the source itself when the size already matches, and the
		// identity check keeps the caller's bitmap from being recycled.
		if (null != scaledBitmap && scaledBitmap != bitmap) {
			scaledBitmap.recycle();
		}

		return sourceBitmap;
	}

	/**
	 * Stretches to width x height without keeping the aspect ratio, then applies the same rounded
	 * mask. bitmap must be non-null.
	 */
	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, int width, int height, int cornerRadius) {

		bitmap.getWidth();
		bitmap.getHeight();

		Bitmap scaledBitmap;
		scaledBitmap = Bitmap.createScaledBitmap(bitmap, width, height, false);

		Bitmap targetBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(targetBitmap);
		Paint paint = new Paint();
		Rect rect = new Rect(0, 0, width, height);
		RectF rectF = new RectF(rect);

		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(0xff424242);
		canvas.drawRoundRect(rectF, cornerRadius, cornerRadius, paint);

		canvas.clipRect(rect);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(scaledBitmap, rect, rect, paint);

		if (null != scaledBitmap && scaledBitmap != bitmap) {
			scaledBitmap.recycle();
		}

		return targetBitmap;
	}

	private static float height(float pixels) {
		return 0.0f;
	}

	/**
	 * 获取中间居中区域的图片，超出部分不显示。
	 * 
	 * 缩放后图片的宽与targetWidth相比，或者高和targetHeight相比，一定有一个完全匹配
	 */
	public static Bitmap getRectCenterCropBitmap(Bitmap curBitmap, int targetWidth, int targetHeight) {
		if (curBitmap == null) {
			return null;
		}

		final int width = curBitmap.getWidth();
		final int height = curBitmap.getHeight();
		final boolean equalsWidth = (width < 0 || targetWidth == width);
		final boolean equalsHeight = (height < 0 || targetHeight == height);
		boolean retain = equalsWidth && equalsHeight;

		Bitmap targetBitmap = Bitmap.createBitmap(targetWidth, targetHeight, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(targetBitmap);
		canvas.save();

		Matrix matrix = new Matrix();
		if (!retain) {
			final float dx;
			final float dy;
			// Cross-multiplying compares aspect ratios without division. Example: 400x200 into
			// 100x100 gives 40000 > 20000, factor 0.5, scaled width 200, and dx = (100-200)*0.5 =
			// -50, which shifts the overflow evenly off both sides.
			if (width * targetHeight > targetWidth * height) {
				float factor = targetHeight / (float) height;
				dy = 0;
				dx = (targetWidth - width * factor) * 0.5f;
				matrix.setScale(factor, factor);
			} else {
				float factor = targetWidth / (float) width;
				dx = 0;
				dy = (targetHeight - height * factor) * 0.5f;
				matrix.setScale(factor, factor);
			}
			int offsetX = (int) (dx + 0.5f);
			int offsetY = (int) (dy + 0.5f);
			// postTranslate applies after the scale, so the offsets are in target pixels.
			matrix.postTranslate(offsetX, offsetY);
		}

		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(0xff424242);
		canvas.drawBitmap(curBitmap, matrix, paint);
		canvas.restore();
		return targetBitmap;
	}
}
