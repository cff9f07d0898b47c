/*
 * Draws a horizontal bar as filled rounded rectangles. The background always spans the full padded
 * width, and the progress rectangle is scaled by progress over max. Values come from styled
 * attributes at construction and can be changed later through setters. Each setter stores its
 * value and calls invalidate, so the next onDraw recomputes both rectangles from the current
 * fields.
 */
package cn.zendarel.miguhui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import cn.zendarel.miguhui.R;

public class RoundRectProgressBar extends View {

    private int mColorBgProgress;
    private int mColorProgress;
    private int mColorSecondaryProgress;

    protected int mMax;
    protected int mProgress;
    protected int mSecondaryProgress;
    private Paint mPtBg;
    private Paint mPtProgress;
    private Paint mPtSecondaryProgress;

    /**
     * These rectangles are reused on every draw; drawProgress overwrites each one with set before
     * drawing it.
     */
    private final RectF mRectBgProgress = new RectF();
    private final RectF mRectProgress = new RectF();
    private final RectF mRectSecondaryProgress = new RectF();

    /**
     * This constructor skips init, so max, progress and colors stay 0, and drawProgress returns
     * early until setMax receives a positive value.
     */
    public RoundRectProgressBar(Context context) {
        super(context);
    }

    public RoundRectProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public RoundRectProgressBar(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // Attributes are read by raw index into the RoundRectProgress styleable: 5 is max, 0 is
        // the background color, 3 is progress, 1 is the progress color, 4 is secondary progress
        // and 2 is the secondary color. Each one defaults to 0 when absent.
        final TypedArray attributes = context.obtainStyledAttributes(attrs,
                R.styleable.RoundRectProgress);

        mMax = attributes.getInteger(5, 0);
        mColorBgProgress = attributes.getColor(
                0,
                0);
        mProgress = attributes.getInteger(
                3, 0);
        mColorProgress = attributes.getColor(
                1,
                0);
        mSecondaryProgress = attributes.getInteger(
                4, 0);
        mColorSecondaryProgress = attributes.getColor(
                2, 0);

        // Returns the TypedArray to the framework's pool, so it must come after the last read.
        attributes.recycle();
    }

    public void setColorSecondaryProgress(int value) {
        if (mColorSecondaryProgress != value) {
            mColorSecondaryProgress = value;
            invalidate();
        }
    }

    public int getColorSecondaryProgress() {
        return mColorSecondaryProgress;
    }

    public void setProgressColor(int value) {
        if (mColorProgress != value) {
            mColorProgress = value;
            invalidate();
        }
    }
    
    public int getProgressColor() {
        return mColorProgress;
    }

    /**
     * Unlike the other setters, this one invalidates even when the value is unchanged.
     */
    public void setMax(int value) {
        mMax = value;
        invalidate();
    }

    public int getMax() {
        return mMax;
    }

    public void setSecondaryProgress(int value) {
        if (mSecondaryProgress != value) {
            mSecondaryProgress = value;
            invalidate();
        }
    }

    public int getSecondaryProgress() {
        return mSecondaryProgress;
    }

    public void setProgress(int value) {
        if (mProgress != value) {
            mProgress = value;
            invalidate();
        }
    }

    public int getProgress() {
        return mProgress;
    }
    
    /**
     * Updates both values together, so a change to either costs a single invalidate.
     */
    public void setProgress(int progress, int secondProgress) {
        if (mProgress != progress || mSecondaryProgress != secondProgress) {
            mProgress = progress;
            mSecondaryProgress = secondProgress;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The usable width excludes the left and right padding. drawProgress measures the bar
        // against it.
        int pl = getPaddingLeft();
        int pr = getPaddingRight();
        int width = getMeasuredWidth() - pl - pr;

        // The background is drawn first so that progress paints over it. Its "progress" is mMax
        // itself, so it spans the full padded width.
        drawProgress(canvas, mColorBgProgress, mMax, mRectBgProgress, width);
        drawProgress(canvas, mColorProgress, mProgress, mRectProgress, width);
    }

    private final void drawProgress(Canvas canvas, int color, int progress,
            RectF rectf, int width) {

        // Non-positive progress draws nothing. A non-positive max also draws nothing, which guards
        // the division below.
        if (progress <= 0) {
            return;
        }
        if (mMax <= 0) {
            return;
        }

        // Example: progress 30, max 120, width 400 gives 0.25 * 400 = 100 px. Progress above max
        // is clamped, so 150 of 120 would give 500 and is cut to 400.
        int w = Math.min(Math.round((progress / (float) mMax) * width), width);

        int pl = getPaddingLeft();
        // The rectangle starts at the left padding, extends w pixels to the right, and fills the
        // height between the top and bottom padding.
        rectf.set(pl, getPaddingTop(), w + pl, getMeasuredHeight()
                - getPaddingBottom());
        // A fresh Paint is made on each call and keeps the default fill style. The corner radius
        // is 5 px on both axes.
        Paint p = new Paint();
        p.setStrokeWidth(2);
        p.setColor(color);
        p.setAntiAlias(true);
        canvas.drawRoundRect(rectf, 5, 5, p);
    }

}
