/*
 * Draws a one-color rectangular stroke border around a RelativeLayout, switching between two fixed
 * colors with the checked flag. setCheck and setBorderWidth change the shared Paint and
 * invalidate, and onDraw strokes the frame with it.
 */
package cn.zendarel.miguhui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class FrameRelativeLayout extends RelativeLayout {

    private static int BorderDefault = 1;
    private boolean mChecked;
    private Paint mPaint;
    private int mBorderWidth = BorderDefault;

    public FrameRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FrameRelativeLayout(Context context) {
        super(context);
        init();
    }

    public FrameRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // A ViewGroup skips onDraw by default, so clearing this flag is what makes the border
        // appear.
        setWillNotDraw(false);

        mPaint = new Paint();
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(BorderDefault);
        mPaint.setColor(0xFFAAAAAA);
    }

    /**
     * Negative widths are ignored: the previous width is kept, but the stroke is still reapplied
     * and the view redrawn.
     */
    public void setBorderWidth(int width) {
        if (width >= 0) {
            mBorderWidth = width;
        }
        mPaint.setStrokeWidth(mBorderWidth);
        invalidate();
    }

    /**
     * Checked uses a fully opaque color and unchecked a light one at alpha 225; the flag itself is
     * only stored for getCheck.
     */
    public void setCheck(boolean check) {
        mChecked = check;
        if (mChecked) {
            mPaint.setColor(Color.argb(255, 250, 75, 142));
        } else {
            mPaint.setColor(Color.argb(225, 229, 229, 229));
        }
        invalidate();
    }

    public boolean getCheck() {
        return mChecked;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Inset by half the stroke so the whole border stays inside the view
        canvas.drawRect(mBorderWidth / 2.0f,
                mBorderWidth / 2.0f,
                getWidth() - mBorderWidth / 2.0f,
                getHeight() - mBorderWidth / 2.0f,
                mPaint);
    }
}
