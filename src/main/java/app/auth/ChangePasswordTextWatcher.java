/*
 * Does for the old-password field what ChangePasswordInputWatcher does for the new one. It sets
 * the activity's old-password flag from whether the text is non-empty, then enables the OK button
 * only when both flags are true. Unlike that watcher, it shows no length tip.
 */
package app.auth;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

import com.cmcc.migusso.sdk.activity.ChangePasswordActivity;

/**
 * 旧密码输入检查监听器
 * 
 */
public final class ChangePasswordTextWatcher implements TextWatcher {

    private ChangePasswordActivity activity;

    /** 初始化. */
    public ChangePasswordTextWatcher(ChangePasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {}

    @Override
    public final void afterTextChanged(Editable s) {
        // 获取旧密码
        if (!TextUtils.isEmpty(s.toString())) {
            ChangePasswordActivity.setOldPwdValid(activity, true);
        } else {
            ChangePasswordActivity.setOldPwdValid(activity, false);
        }
        // Example: old password "x" with an empty new password keeps the button disabled until the
        // new-password watcher sets its own flag.
        if (ChangePasswordActivity.isOldPwdValid(activity)
                && ChangePasswordActivity.isNewPwdValid(activity)) {
            ChangePasswordActivity.getOkButton(activity).setEnabled(true);
        } else {
            ChangePasswordActivity.getOkButton(activity).setEnabled(false);
        }

    }

}
