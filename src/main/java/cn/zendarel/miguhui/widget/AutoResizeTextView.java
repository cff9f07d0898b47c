package cn.zendarel.miguhui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * A one-line text that shrinks its text size (down to half) until the text fits the width.
 */
public class AutoResizeTextView extends TextView {
    private float mMaxSize;

    public AutoResizeTextView(Context context) {
        super(context);
        mMaxSize = getTextSize();
    }

    public AutoResizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mMaxSize = getTextSize();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        fit(right - left);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int before, int after) {
        super.onTextChanged(text, start, before, after);
        if (getWidth() > 0) {
            fit(getWidth());
        }
    }

    private void fit(int width) {
        int avail = width - getPaddingLeft() - getPaddingRight();
        if (avail <= 0 || mMaxSize <= 0) {
            return;
        }
        String text = getText().toString();
        float size = mMaxSize;
        getPaint().setTextSize(size);
        while (size > mMaxSize / 2 && getPaint().measureText(text) > avail) {
            size -= 1;
            getPaint().setTextSize(size);
        }
        if (size != getTextSize()) {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
    }
}
