/*
 * Draws a filled, anti-aliased white oval spanning the full screen width, between 10dp and 40dp
 * below the view's top, over a transparent canvas.
 */
package cn.zendarel.miguhui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import cn.zendarel.miguhui.util.Utils;

public class ArcView extends View {

	private Paint mPaint;
	private RectF rectf;
    private int DisplayWidth;

	public ArcView(Context context) {
		this(context, null);
	}

	public ArcView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Keeps drawing enabled so onDraw is called for this view.
		setWillNotDraw(false);
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setColor(Color.WHITE);
		mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		// The width is read once from the display metrics at construction, so the oval follows the
		// screen width rather than the view's own measured width.
		DisplayWidth = context.getResources().getDisplayMetrics().widthPixels;
	}

	public void setDrawRect(Rect rect) {
		this.rectf = new RectF(rect);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(Color.TRANSPARENT);
		this.rectf = new RectF();
		
		rectf.left = 0;
		rectf.top = Utils.dip2px(getContext(), 10);
		rectf.right = DisplayWidth;
		rectf.bottom = Utils.dip2px(getContext(), 40);
		// A 0 to 360 degree sweep fills the whole ellipse inscribed in rectf; for example, on a
		// 1080px-wide screen it is 1080px wide and 30dp tall.
		canvas.drawArc(rectf, 0, 360, false, mPaint);

		super.onDraw(canvas);
	}
}
