package com.cmcc.migusso.sdk.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.cmcc.migusso.sdk.activity.LoginActivity;

import app.auth.AutoCompleteCallback;

/**
 * Input field of the SSO screens. A tap on its right-hand drawable (set in the layout) empties it;
 * on the login screen this also closes the e-mail suggestions.
 */
public class ClearEditText extends EditText {
    public AutoCompleteCallback autoCompleteCallback;

    public ClearEditText(Context context) {
        super(context);
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ClearEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Drawable clear = getCompoundDrawables()[2];
        if (clear != null && event.getAction() == MotionEvent.ACTION_UP
                && event.getX() > getWidth() - getPaddingRight() - clear.getIntrinsicWidth()
                && getText().length() > 0) {
            setText("");
            if (autoCompleteCallback != null) {
                LoginActivity.hideAutoComplete(autoCompleteCallback.activity);
            }
            return true;
        }
        return super.onTouchEvent(event);
    }
}
