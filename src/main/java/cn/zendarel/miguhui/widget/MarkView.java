/*
 * Draws a TextView turned and shifted by a matrix computed from two edge lengths. The edges come
 * from layout attributes or from setEdge. Each change builds an Offset holding a translation, a
 * rotation angle and a measured size, then restarts a private Animation that applies that matrix.
 * onMeasure sizes the view from the Offset. Visibility changes, attach and detach restart or clear
 * the animation through super, because the public startAnimation and clearAnimation overrides
 * ignore outside calls.
 */
package cn.zendarel.miguhui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.TextView;

import cn.zendarel.miguhui.R;

public class MarkView extends TextView {

    private  int mLefEdge;
    private  int mTopEdge;
    /**
     * Shared by all instances and converted to pixels only once, by the first init call that finds
     * the left value still 0.
     */
    private static int mDefrightangleEdgeLeft = 0;
    private static int mDefrightangleEdgeTop = 0;

    private Animation mAnimation = new Animation() {

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            if (mOffset != null) {
                Matrix m = t.getMatrix();//获取矩阵 
                // Translates first, then rotates about the point where the view's origin has
                // landed, so the text turns around its shifted corner.
                m.setTranslate(mOffset.OffsetX, mOffset.OffsetY);
                // 设置上下左右位置偏移量
                m.postRotate(mOffset.OffsetDegress, mOffset.OffsetX, mOffset.OffsetY);
            }
        }

    };

    
    /**
     * Skips init, so mOffset stays null and the view measures and draws as a plain TextView.
     */
    public MarkView(Context context) {
        super(context);
    }

    public MarkView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context,attrs);
    }

    public MarkView(Context context, AttributeSet attrs,int defStyle) {
        super(context, attrs,defStyle);
        init(context,attrs);
    }

    
    @Override
    public void setVisibility(int visibility) {
        if(visibility == VISIBLE) {
            super.startAnimation(mAnimation);
        } else {
            super.clearAnimation();
        }
        super.setVisibility(visibility);
    }

    /**
     * Ignored, so no other animation can replace the one carrying the rotation.
     */
    @Override
    public void startAnimation(Animation animation) {
        
    }

    @Override
    public void clearAnimation() {
        
    }


    private void init(Context context, AttributeSet attrs) {
        if (mDefrightangleEdgeLeft == 0) {
            DisplayMetrics dm = getResources().getDisplayMetrics();
            mDefrightangleEdgeLeft = Math.round(TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 44.667f, dm));
            mDefrightangleEdgeTop = Math.round(TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 50f, dm));
        }
        
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MarkView);
        // The first and second MarkView attributes give the left and top edges in pixels, falling
        // back to the shared defaults.
        int leftEdge = a.getDimensionPixelSize(
                0, mDefrightangleEdgeLeft);
        int topEdge = a.getDimensionPixelSize(
                1, mDefrightangleEdgeTop);
        a.recycle();
        // No duration is set, so the animation ends at once; the fill flags keep its matrix
        // applied before start and after end, so the rotation stays on screen.
        mAnimation.setFillBefore(true); // 保持动画前的最后状态
        mAnimation.setFillAfter(true);
        mAnimation.setFillEnabled(true);
        setEdge(leftEdge,topEdge);
    }

    private Offset mOffset = null;
    public void setEdge(int leftEdge, int topEdge) {
        // Unchanged edges do nothing; both fields start at 0, so an edge pair of 0 and 0 never
        // builds an Offset.
        if (leftEdge != mLefEdge || mTopEdge != topEdge) {
            mLefEdge = leftEdge;
            mTopEdge = topEdge;
            mOffset = new Offset(mLefEdge, mTopEdge);
            super.startAnimation(mAnimation);
        }
    }

    public int getLeftEdge() {
        return mLefEdge;
    }

    public int getTopEdge() {
        return mTopEdge;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width and height must both be at least 1; a left edge of 0 gives Height 0 and falls back
        // to normal measuring.
        if(mOffset != null && mOffset.Height >=1 && mOffset.Width >=1) {
            setMeasuredDimension(mOffset.Width, mOffset.Height);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
    

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if(super.getVisibility() == VISIBLE) {
            super.startAnimation(mAnimation);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        super.clearAnimation();
    }

    final class Offset {
        final float OffsetX;
        final float OffsetY;
        final float OffsetDegress;
        final int Height;
        final int Width;
        
        Offset (int leftEdge, int topEdge) {
            // d is the diagonal of the left-by-top triangle and A is the angle opposite the left
            // edge. Example: left 3, top 4 gives d 5, sinA 0.6, cosA 0.8, a rotation of about
            // -36.87 degrees, Height round(2.4)=2, OffsetX -1.44, OffsetY 1.08 and Width 5.
            double d = Math.sqrt(Math.pow(leftEdge, 2) + Math.pow(topEdge, 2));
            double sinA = leftEdge/d;
            double cosA = topEdge/d;
            OffsetDegress = -(float) Math.toDegrees(Math.asin(sinA));
            Height = Math.round((float) (topEdge * sinA));
            OffsetX = - (float) (leftEdge * sinA * cosA);
            OffsetY = (float) (leftEdge * sinA * sinA);
            Width = Math.round((float) d);
        }

        @Override
        public String toString() {
            return String.format("OffsetX=%f ,OffsetY=%f, OffsetDegress=%f,Height=%d,Width=%d",
                    OffsetX,OffsetY,OffsetDegress,Height,Width);
        }
    }
    
}
