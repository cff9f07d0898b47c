package cn.zendarel.miguhui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * A horizontal scroll view that tells when a fling starts and when the scrolling it caused has
 * stopped.
 */
public class FlingHSV extends HorizontalScrollView {
    private static final int CHECK_DELAY_MS = 50;

    public interface OnFlingListener {
        void onFlingStarted();

        void onFlingStopped();
    }

    private OnFlingListener mListener;
    private boolean mInFling;
    private int mLastX;

    private final Runnable mCheckStop = new Runnable() {
        @Override
        public void run() {
            int x = getScrollX();
            if (x == mLastX) {
                mInFling = false;
                if (mListener != null) {
                    mListener.onFlingStopped();
                }
            } else {
                mLastX = x;
                postDelayed(this, CHECK_DELAY_MS);
            }
        }
    };

    public FlingHSV(Context context) {
        super(context);
    }

    public FlingHSV(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FlingHSV(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnFlingListener(OnFlingListener listener) {
        mListener = listener;
    }

    public boolean isInFling() {
        return mInFling;
    }

    @Override
    public void fling(int velocityX) {
        super.fling(velocityX);
        mInFling = true;
        if (mListener != null) {
            mListener.onFlingStarted();
        }
        mLastX = getScrollX();
        removeCallbacks(mCheckStop);
        postDelayed(mCheckStop, CHECK_DELAY_MS);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(mCheckStop);
        mInFling = false;
        super.onDetachedFromWindow();
    }
}
