package cn.zendarel.miguhui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A text with a one-pixel frame; the frame and the text take the colour given to setBorderColor.
 */
public class TextViewBorder extends TextView {
    private final Paint mPaint = new Paint();
    private int mBorderColor = 0xffeb005a;

    public TextViewBorder(Context context) {
        super(context);
        init();
    }

    public TextViewBorder(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(Math.max(1, getResources().getDisplayMetrics().density));
    }

    public void setBorderColor(int color) {
        mBorderColor = color;
        setTextColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mPaint.setColor(mBorderColor);
        float half = mPaint.getStrokeWidth() / 2;
        canvas.drawRect(half, half, getWidth() - half, getHeight() - half, mPaint);
    }
}
