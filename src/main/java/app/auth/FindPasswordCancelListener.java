/*
 * Handles the cancel button on the find-password screen. It hides the soft keyboard when the input
 * method is active, turns off the exit hint, and finishes the activity.
 */
package app.auth;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.cmcc.migusso.sdk.activity.FindPasswordActivity;

/**
 * 点击取消按钮的监听
 * 
 */
public final class FindPasswordCancelListener implements View.OnClickListener {

    private FindPasswordActivity activity;

    /** 初始化. */
    public FindPasswordCancelListener(FindPasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // 取消按钮：隐藏软键盘并关闭界面
        InputMethodManager imm = (InputMethodManager) activity
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            // The username field's window token identifies the whole window, so the keyboard is
            // hidden whichever field has focus.
            imm.hideSoftInputFromWindow(FindPasswordActivity.getUsernameEdit(activity).getWindowToken(), 0);
        }
        // The hint is turned off before finish() so closing through this button does not go
        // through it.
        FindPasswordActivity.disableExitHint(activity);
        activity.finish();
    }

}
