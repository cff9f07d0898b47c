/*
 * Draws an image inside the component tree, from a bitmap set directly, a resource, or a URL
 * fetched through loadImage. calSize sizes the component from the bitmap, capped by the maximum
 * size, or from the maximum width when there is no bitmap. doDraw scales the bitmap to that size
 * at the padding offset, or draws a placeholder when there is none.
 */
package reader.framework.compoment;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.DisplayMetrics;

import cn.zendarel.reader.R;

import elmero.imageloader.BitmapLoader;
import elmero.loader.dataloader.DataLoader;
import elmero.loader.dataloader.ICachedUrlManager;
import elmero.util.Utils;

/**
 * 显示图片Compoment
 * 
 */
public class ImageCompoment extends Compoment {
	private Context context;
	private Bitmap bitmap;
	private String bitmapUrl;
	private BitmapLoader.BitmapEventListener bitmapListener;

	public ImageCompoment(final Context context, final String bitmapUrl,
			final BitmapLoader.BitmapEventListener bitmapListener) {
		this(context);
		this.bitmapUrl = bitmapUrl;
		this.bitmapListener = bitmapListener;
	}

	public ImageCompoment(final Context context) {
		this.context = context;
	}

	public void setBitmap(Bitmap bitmap) {
		// The previous bitmap is recycled only when a different one replaces it, so passing the
		// same bitmap again keeps it usable.
		if (this.bitmap != bitmap && this.bitmap != null) {
			this.bitmap.recycle();
		}
		this.bitmap = bitmap;
	}

	public void setBitmapResource(int bitmapResourceId) {
		if (bitmap != null) {
			bitmap.recycle();
		}
		bitmap = BitmapFactory.decodeResource(context.getResources(),
				bitmapResourceId);
	}

	public String getBitmapUrl() {
		return bitmapUrl;
	}

	public void doDraw(Canvas canvas) {
		super.doDraw(canvas);
		try {
			canvas.save();
			canvas.translate(getAbsolutePositionX(), getAbsolutePositionY());

			float left = mPaddings[DIRECTION_LEFT];
			float top = mPaddings[DIRECTION_TOP];
			if (bitmap != null) {
				Bitmap sBitmap = null;
				// A scaled copy is made whenever the component size differs from the bitmap size;
				// for example, a 200x100 bitmap in a 100x50 component is drawn as a new 100x50
				// copy.
				if (this.mWidth != bitmap.getWidth() || this.mHeight != bitmap.getHeight()) {
					sBitmap = Bitmap.createScaledBitmap(bitmap, (int) this.mWidth, (int) this.mHeight, false);
				}
				if (sBitmap != null) {
					canvas.drawBitmap(sBitmap, left, top, null);
				} else {
					canvas.drawBitmap(bitmap, left, top, null);
				}
			} else {
				// With no bitmap, this draws an outline the size of the component plus the
				// placeholder drawable offset by 10 pixels, and the drawable is decoded and
				// recycled on each draw.
				Paint p = new Paint();
				p.setColor(Color.BLACK);
				p.setStyle(Paint.Style.STROKE);
				canvas.drawRect(left, top, left + mWidth, top + mHeight, p);
				Bitmap nullImage = BitmapFactory.decodeResource(
						context.getResources(), R.drawable.reader_null_image);
				canvas.drawBitmap(nullImage, left + 10, top + 10, null);
				nullImage.recycle();
			}
		} catch (Exception e) {

		} finally {
			// Restoring in finally keeps the save above balanced even when drawing throws, since
			// the exception is swallowed.
			canvas.restore();
		}
	}

	public void calSize(float fixedWidth, float fixedHeight) {
		super.calSize(fixedWidth, fixedHeight);
		if (bitmap != null) {
			int width = (int) (bitmap.getWidth() + getHorizonPadding());
			int height = (int) (bitmap.getHeight() + getVerticalPadding());
			// For example, an 800-pixel-wide bitmap with padding 10+10 and a max width of 600
			// gives 820, which is above 580, so the width becomes 580.
			if (mMaxWidth != 0 && width > mMaxWidth - getHorizonPadding()) {
				width = (int) (mMaxWidth - getHorizonPadding());
			}
			if (mMaxHeight != 0 && height > mMaxHeight - getVerticalPadding()) {
				height = (int) (mMaxHeight - getVerticalPadding());
			}
			this.mWidth = width;
			this.mHeight = height;
		} else {
			// Without a bitmap, sizes that are not fixed come from the maximum width; with a max
			// of 600 and no padding, the component is 400 wide and 300 high.
			if (fixedWidth <= 0) {

				this.mWidth = mMaxWidth * 2 / 3 + getHorizonPadding();
			}
			if (fixedHeight <= 0) {
				this.mHeight = mMaxWidth / 2 + getVerticalPadding();
			}
		}
	}

	/**
	 * 加载图片
	 * 
	 */
	public void loadImage() {
		if (Utils.isEmpty(bitmapUrl)) {
			return;
		}
		// Local files are decoded synchronously, skipping the first 8 characters of the URL.
		if (Utils.isFileUrl(bitmapUrl)) {
			bitmap = BitmapFactory.decodeFile(bitmapUrl.substring(8));
		} else {
			ICachedUrlManager urlManager = null;
			try {
				urlManager = DataLoader.getCachedUrlManager(context);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			if (urlManager != null) {
				urlManager.findUrl(bitmapUrl);
			}

			// Remote images load asynchronously at up to screen size, and the result reaches the
			// caller only through bitmapListener, because this method does not assign bitmap.
			Resources resources = context.getResources();
			DisplayMetrics dm = resources.getDisplayMetrics();
			BitmapLoader.Size size = new BitmapLoader.Size(dm.widthPixels, dm.heightPixels);
			BitmapLoader bLoader = BitmapLoader.getInstance(context);
			bLoader.startLoaderFromCacheOrServer(null, bitmapUrl,
					bitmapListener, size, true);
		}
	}

	public void release() {
		// Nulling the field after recycling makes a later doDraw show the placeholder instead of
		// using the recycled bitmap.
		if (bitmap != null) {
			bitmap.recycle();
			bitmap = null;
		}
	}

}
