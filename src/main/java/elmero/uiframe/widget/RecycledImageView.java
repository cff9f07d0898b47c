/*
 * Image view that keeps a reference count through BitmapReference on the bitmap or
 * RecycledAnimationDrawable it shows. Each setter releases the previously held image before taking
 * the new one, adding a reference to the new one, and finalize releases whatever is still held.
 * Exceptions thrown by the ImageView setters and drawing calls are caught and printed or logged
 * rather than propagated.
 */
package elmero.uiframe.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import elmero.imageloader.BitmapReference;
import elmero.util.AspLog;
import elmero.util.drawable.RecycledAnimationDrawable;
import elmero.widget.IRecycledImageView;

public class RecycledImageView extends ImageView implements IRecycledImageView {
	/**
	 * Built from the runtime class, so subclasses log under their own name.
	 */
	private final String tag = this.getClass().getSimpleName();
	/**
	 * The bitmap this view holds a reference on; drawable is reference-counted only when it is a
	 * RecycledAnimationDrawable.
	 */
	private Bitmap bitmap = null;
	private Drawable drawable = null;

	public RecycledImageView(Context context) {
		super(context);
	}

	public RecycledImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RecycledImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Releases the reference and clears the field only for a RecycledAnimationDrawable; other
	 * drawables are left as they are.
	 */
	private void releaseAnimationDrawable(){
		if(drawable != null && drawable instanceof RecycledAnimationDrawable){
			BitmapReference.releaseRefenece((RecycledAnimationDrawable)drawable);
			drawable = null;
		}
	}
	
	@Override
	public void setImageBitmap(Bitmap bmp) {
		// Setting the same non-null bitmap again returns early, so its count is not raised twice.
		if (bitmap != null && bitmap != bmp) {
			if (BitmapReference.releaseRefenece(bitmap) <= 0) {
				AspLog.i(tag, "setImageBitmap recycle oldbitmap");
			}
			bitmap = null;
		}else if (bitmap == bmp && bitmap != null){
			return;
		}
		
		releaseAnimationDrawable();
		
		drawable = null;
		bitmap = bmp;
		
		try {
			if (bitmap != null) {
				BitmapReference.addReference(bitmap);

				super.setImageBitmap(bitmap);
			} else {
				// A null bitmap is shown as a transparent ColorDrawable.
				super.setImageDrawable(new ColorDrawable(Color.TRANSPARENT));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void setImageDrawable(Drawable d) {

		// The same drawable instance is ignored.
		if (d != drawable) {
			if (bitmap != null) {
				Bitmap newBitmap = null;
				// A BitmapDrawable wrapping the held bitmap keeps both the bitmap and its
				// reference; null or any other drawable releases it.
				if (d != null && d instanceof BitmapDrawable) {
					newBitmap = ((BitmapDrawable) d).getBitmap();
				}

				if (bitmap != newBitmap) {
					if (BitmapReference.releaseRefenece(bitmap) <= 0) {
						AspLog.i(tag, "setImageDrawable recycle oldbitmap");
					}
					bitmap = null;
				}
			}
			
			releaseAnimationDrawable();
			
			drawable = d;
			if(drawable instanceof RecycledAnimationDrawable){
				BitmapReference.addReference((RecycledAnimationDrawable)drawable);				
			}
			
			try {
				super.setImageDrawable(d);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void setImageResource(int resId) {
		try {
			boolean setEx = false;

			// The held bitmap is released first; if the shown drawable still wraps it, the
			// resource is set inside this branch. Otherwise it is set after the animation is
			// released, so the resource is applied exactly once.
			if (bitmap != null) {
				Drawable d = getDrawable();

				if (BitmapReference.releaseRefenece(bitmap) <= 0) {
					AspLog.i(tag, "setImageResource recycle oldbitmap");
				}
				if (d != null && d instanceof BitmapDrawable
						&& ((BitmapDrawable) d).getBitmap() == bitmap) {
					_setImageResource(resId);
					setEx = true;
				}
				bitmap = null;
				
			}

			releaseAnimationDrawable();
			
			if (!setEx) {
				_setImageResource(resId);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Calls the ImageView version directly.
	 */
	private void _setImageResource(int resId) {
		super.setImageResource(resId);
	}

	@Override
	public void draw(Canvas canvas) {
		try {
			super.draw(canvas);
		} catch (Exception e) {
			AspLog.e(tag, "draw exception,reason=" + e);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// A stopped RecycledAnimationDrawable is started here, so its animation begins on the
		// first draw.
		if (drawable != null && drawable instanceof RecycledAnimationDrawable) {
			AnimationDrawable animationDrawable = (AnimationDrawable) drawable;
			if (!animationDrawable.isRunning()) {
				animationDrawable.start();
			}
		}
		try {
			super.onDraw(canvas);
		} catch (Exception e) {
			AspLog.e(tag, "onDraw exception,reason=" + e);
		}
	}

	@Override
	protected void finalize() throws Throwable {
		if (bitmap != null) {
			int count = BitmapReference.releaseRefenece(bitmap);

			AspLog.i(tag, "finalize recycle oldbitmap count=" + count);
			bitmap = null;
		}

		if (drawable != null && drawable instanceof RecycledAnimationDrawable) {
			int count = BitmapReference.releaseRefenece((RecycledAnimationDrawable)drawable);
			AspLog.i(tag, "finalize recycle RecycledAnimationDrawable count=" + count);
			drawable = null;
		}
		super.finalize();
	}
}
