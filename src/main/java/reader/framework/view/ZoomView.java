package reader.framework.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * Magnifier shown while text is being selected: draws the part of the page bitmap around the
 * touch point at twice its size, framed. BookPageFactory1 hands it the page (setRes) and moves it
 * (setPostion, then its layout margins).
 */
public class ZoomView extends View {

	private static final float SCALE = 2f;

	private Bitmap mRes;

	private int mX;

	private int mY;

	private final Paint mFramePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private final Rect mSrc = new Rect();

	private final Rect mDst = new Rect();

	public ZoomView(Context context) {
		this(context, null);
	}

	public ZoomView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mFramePaint.setStyle(Paint.Style.STROKE);
		mFramePaint.setStrokeWidth(3);
		mFramePaint.setColor(Color.GRAY);
	}

	public void setRes(Bitmap res) {
		mRes = res;
		invalidate();
	}

	public void setPostion(int x, int y) {
		mX = x;
		mY = y;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int w = getWidth();
		int h = getHeight();
		if (mRes == null || mRes.isRecycled() || w == 0 || h == 0) {
			return;
		}
		int sw = (int) (w / SCALE);
		int sh = (int) (h / SCALE);
		int left = Math.max(0, Math.min(mRes.getWidth() - sw, mX - sw / 2));
		int top = Math.max(0, Math.min(mRes.getHeight() - sh, mY - sh / 2));
		mSrc.set(left, top, left + sw, top + sh);
		mDst.set(0, 0, w, h);
		canvas.drawColor(Color.WHITE);
		canvas.drawBitmap(mRes, mSrc, mDst, null);
		canvas.drawRect(1, 1, w - 1, h - 1, mFramePaint);
	}
}
