/*
 * Draws a row of star drawables: the first mRating of mNumStars use the rating image and the rest
 * use the plain one. The setters keep mRating between 0 and mNumStars through reviseRating and
 * request a new layout. onMeasure sizes the view from the plain star's intrinsic size and sets the
 * bounds of both drawables, which onDraw relies on.
 */
package cn.zendarel.miguhui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import cn.zendarel.miguhui.R;

/** 定制的RatingBar控件,实现RatingBar显示 */
public class RatingBar extends View {
    /** 星型图,未赋值 */
    private Drawable mStarDrawable = null;
    /** 星型图,已赋值 */
    private Drawable mRatingDrawable = null;
    /** 总分值 */
    private int mNumStars;
    /** 当前分值 */
    private int mRating;

    public RatingBar(Context context) {
        super(context);
        /* 初始化 */
        initialize();
    }

    public RatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        /* 初始化 */
        initialize();
    }

    public RatingBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        /* 初始化 */
        initialize();
    }

    /** 初始化 */
    private void initialize() {
        /* 初始化变量 */
        mNumStars = 5;
        mRating = 0;

        /* 初始化星型图,未赋值 */
        mStarDrawable = getResources().getDrawable(R.drawable.star_ico_gray);

        /* 初始化星型图,已赋值 */
        mRatingDrawable = getResources().getDrawable(R.drawable.star_ico_yellow);
    }

    /** 重新改写 */
    private void reviseRating() {
        // Clamps the rating to the range 0 to mNumStars: with 5 stars, 7 becomes 5 and -2 becomes
        // 0. setNumStars calls this, so lowering the star count also lowers the rating.
        if (this.mRating > this.mNumStars) {
            this.mRating = this.mNumStars;
        }
        else if (this.mRating < 0) {
            this.mRating = 0;
        }
    }

    /**
     * 设置星型图
     * 
     * @param starDrawable 星型图,未赋值
     * @param ratingDrawable 星型图,已赋值
     */
    public synchronized void setRatingDrawable(Drawable starDrawable, Drawable ratingDrawable) {
        // Both images are required, since onMeasure and onDraw use them without checks. The new
        // plain star may have a different size, which changes the measured size, so a layout is
        // requested.
        if ((starDrawable == null) || (ratingDrawable == null)) {
            throw new NullPointerException();
        }

        /* 保存设定的变量 */
        this.mStarDrawable = starDrawable;
        this.mRatingDrawable = ratingDrawable;

        /* 重新布局 */
        requestLayout();
    }

    /**
     * 设置总分值
     * 
     * @param numStars 总分值
     */
    public synchronized void setNumStars(int numStars) {
        if (numStars < 0) {
            /* 抛出异常 */
            throw new IllegalArgumentException("setNumStars value is " + numStars);
        }

        /* 保存总分值 */
        this.mNumStars = numStars;

        /* 重新改写分数 */
        reviseRating();

        /* 重新布局 */
        requestLayout();
    }

    /**
     * 设置当前分值
     * 
     * @param rating 当前分值
     */
    public synchronized void setRating(int rating) {
        /* 保存当前分值 */
        this.mRating = rating;

        /* 重新改写分数 */
        reviseRating();

        /* 重新布局 */
        requestLayout();
        // A new rating keeps the bar's size, so the layout alone would not redraw the stars.
        invalidate();
    }

    /** 重新测量控件大小 */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 得到每一颗星的大小
        final int w = mStarDrawable.getIntrinsicWidth();
        final int h = mStarDrawable.getIntrinsicHeight();

        // The rating image gets the plain star's bounds, so it is drawn at that size whatever its
        // own size is. The measure specs are ignored: five stars 20px wide measure 100px by the
        // star's height.
        mStarDrawable.setBounds(0, 0, w, h);
        mRatingDrawable.setBounds(0, 0, w, h);

        /* 设定RatingBar的宽度 */
        setMeasuredDimension(w * mNumStars, h);
    }

    /** 绘制RatingBar */
    @Override
    protected void onDraw(Canvas canvas) {
        /* 暂时保存Canvas画布,防止绘制破坏画图环境 */
        canvas.save();

        int w = mStarDrawable.getIntrinsicWidth();

        /* 绘制每一颗星图标 */
        for (int i = 0; i < mNumStars; i++) {
            /* 根据评分,显示不同图片 */
            if (i < mRating) {
                /* 已赋值 */
                mRatingDrawable.draw(canvas);
            }
            else {
                /* 未赋值 */
                mStarDrawable.draw(canvas);
            }
            // Each star is drawn at the origin and then the canvas moves one star width to the
            // right; the save and restore around the loop undo these shifts. With a rating of 2
            // out of 5, stars 0 and 1 use the rating image and stars 2 to 4 the plain one.
            canvas.translate(w, 0);
        }

        /* 释放保存的Canvas画布 */
        canvas.restore();
    }
}
