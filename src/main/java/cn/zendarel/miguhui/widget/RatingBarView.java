/*
 * This compound view shows either a RatingBar or a no-rating TextView, both inflated from
 * layout_ratingbar into this LinearLayout. initLayout reads the rating and the text's size, unit
 * and colour from XML attributes and chooses which child is visible. setRating later switches
 * between the two for a new value. A rating of zero or less shows the text; any positive rating
 * shows the bar.
 */
package cn.zendarel.miguhui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.zendarel.miguhui.R;

/**
 * 评分控件定义
 */

public class RatingBarView extends LinearLayout {
    /** 定制的RatingBar */
    private RatingBar mRatingBar;
    /** 显示文本 */
    private TextView mNoRatingTextView;
    /** 评分值 */
    private int mRatingValue = 0;
    /** 文本大小 */
    private int mTextSizeValue = 0;
    /** 文本大小单位 */
    private String mTextSizeUnit = TEXT_SIZE_UNIT_PX;
    /** 文本颜色 */
    private int mTextColor = 0;

    /** 文本大小单位PX */
    private static final String TEXT_SIZE_UNIT_PX = "px";
    /** 文本大小单位SP */
    private static final String TEXT_SIZE_UNIT_SP = "sp";
    /** 文本大小单位DIP */
    private static final String TEXT_SIZE_UNIT_DIP = "dip";

    /*** LOG TAG*/
    private static final String TAG = "RatingBarView";
  
    public RatingBarView(Context context) {
        super(context);
        // 布局初始化
        initLayout(context, null);
    }

    public RatingBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 布局初始化
        initLayout(context, attrs);
    }

    /**
     * Gives callers the inner bar so they can change its star count or images.
     */
    public RatingBar getRatingBar() {
        return mRatingBar;
    }

    /**
     * 布局初始化
     * 
     * @param context 主体内容
     * @param attrs 属性
     */
    private void initLayout(Context context, AttributeSet attrs) {
       
        /* 为本评分控件生成一个独立的View,也作为该View的父视图或父容器 */
        LayoutInflater.from(context).inflate(R.layout.layout_ratingbar, this, true);
        /* 获得RatingBar对象ID */
        mRatingBar = (RatingBar) this.findViewById(R.id.graderating);
        /* 获得TextView对象ID */
        mNoRatingTextView = (TextView) this.findViewById(R.id.nograde);

        /* 判断属性不为空 */
        if (attrs != null) {
            /* 解析配置文件,取得控件相关属性值 */
            TypedArray typedArray = context.obtainStyledAttributes(attrs,
                    R.styleable.RatingBarView);
            /* 得到评分 */
            mRatingValue = typedArray.getInteger(0, 0);
            /* 得到文本大小数值 */
            mTextSizeValue = typedArray.getInteger(1, 24);
            /* 得到文本单位 */
            mTextSizeUnit = typedArray.getString(2);
            /* 得到文本颜色 */
            mTextColor = typedArray.getColor(3, 0xffa6abaf);

            // 如果评分星数<=0则显示"未评分"字样的文字
            if (mRatingValue <= 0) {
                // Attribute indices 0 to 3 are positions in the RatingBarView styleable array: the
                // rating (default 0), text size (default 24), unit string and text colour (default
                // 0xffa6abaf). Without a positive rating the bar is hidden. The size and colour
                // from the attributes are applied to the text only in this case. The null checks
                // let the view carry on if the layout lacks either id.
                if (null != mRatingBar) {
                    mRatingBar.setVisibility(View.GONE);
                }

                // The unit string is matched against px, sp and dip, ignoring case. A missing unit
                // attribute gives null, which matches none of them and leaves px. For example,
                // size 14 with unit SP gives 14sp, and size 14 with no unit gives 14 pixels.
                if (null != mNoRatingTextView) {
                    /* 显示TextView */
                    mNoRatingTextView.setVisibility(View.VISIBLE);

                    /* 默认文本大小单位为PX */
                    int type = TypedValue.COMPLEX_UNIT_PX;
                    /* 预判本次设定单位是否为PX */
                    if (TEXT_SIZE_UNIT_PX.equalsIgnoreCase(mTextSizeUnit)) {
                        /* 本次设定单位为PX */
                        type = TypedValue.COMPLEX_UNIT_PX;
                    }
                    else if (TEXT_SIZE_UNIT_SP.equalsIgnoreCase(mTextSizeUnit)) {
                        /* 本次设定单位为SP */
                        type = TypedValue.COMPLEX_UNIT_SP;
                    }
                    else if (TEXT_SIZE_UNIT_DIP.equalsIgnoreCase(mTextSizeUnit)) {
                        /* 本次设定单位为DIP */
                        type = TypedValue.COMPLEX_UNIT_DIP;
                    }

                    /* 设置文本大小 */
                    mNoRatingTextView.setTextSize(type, mTextSizeValue);
                    /* 设置文本颜色 */
                    mNoRatingTextView.setTextColor(mTextColor);
                }
            }
            else {
                // For a positive rating the bar takes the value and the text is hidden. RatingBar
                // clamps the value to its star count, so 7 with the default 5 stars shows 5
                // filled.
                if (null != mRatingBar) {
                    /* 设置评分星数 */
                    mRatingBar.setRating(mRatingValue);
                    /* 评分星数>0则显示RatingBar */
                    mRatingBar.setVisibility(View.VISIBLE);
                }

                // 设置此View不可见
                if (null != mNoRatingTextView) {
                    mNoRatingTextView.setVisibility(View.GONE);
                }

            }
            /* 释放资源 */
            typedArray.recycle();
        }
        else {
            // When created without attributes, for example from code, the view starts unrated,
            // with 24px text in colour 0xffa6abaf.
            if (null != mRatingBar) {
                /* 设置为不可见，因为此控件需要默认显示文本待评测 */
                mRatingBar.setVisibility(View.GONE);
            }

            if (null != mNoRatingTextView) {

                /* 显示TextView */
                mNoRatingTextView.setVisibility(View.VISIBLE);

                /* 默认文本大小为24PX */
                int type = TypedValue.COMPLEX_UNIT_PX;
                /* 设置文本大小 */
                mNoRatingTextView.setTextSize(type, 24);
                /* 设置文本颜色 */
                mNoRatingTextView.setTextColor(0xffa6abaf);
            }
        }

    }

    /**
     * 设置评分值
     * 
     * @param ratingValue 评分值
     */
    public void setRating(int ratingValue) {
        /* 保存评分值 */
        mRatingValue = ratingValue;

        /* 获得RatingBar对象ID */
        mRatingBar = (RatingBar) this.findViewById(R.id.graderating);
        /* 获得TextView对象ID */
        mNoRatingTextView = (TextView) this.findViewById(R.id.nograde);

        /* 预判评分值是否<=0 */
        if (mRatingValue <= 0) {
            // setRating looks up both children again and only switches their visibility, so the
            // text keeps the size and colour set when the view was created. A value of 0 or less
            // shows the text again.
            if (null != mRatingBar) {
                /* 隐藏评分控件 */
                mRatingBar.setVisibility(View.GONE);
            }

            if (null != mNoRatingTextView) {
                /* 显示TextView */
                mNoRatingTextView.setVisibility(View.VISIBLE);
            }

        }
        else {
            // A positive value goes to the bar, which clamps it and redraws, before the bar is
            // made visible.
            if (null != mRatingBar) {
                /* 设置评分星数 */
                mRatingBar.setRating(mRatingValue);
                /* 评分星数>0则显示RatingBar */
                mRatingBar.setVisibility(View.VISIBLE);
            }
            /* 隐藏TextView */
            if (null != mNoRatingTextView) {
                mNoRatingTextView.setVisibility(View.GONE);
            }

        }

    }

}
