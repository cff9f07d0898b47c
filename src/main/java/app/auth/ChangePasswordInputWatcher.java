/*
 * Keeps a non-empty flag for the new-password field on the activity. It enables the OK button only
 * when that flag and the old-password flag are both set. ChangePasswordTextWatcher maintains the
 * old-password flag the same way, so an edit in either field re-evaluates the button.
 */
package app.auth;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

import com.cmcc.migusso.sdk.activity.ChangePasswordActivity;

/**
 * 新密码编辑框的输入检查监听器
 * 
 */
public final class ChangePasswordInputWatcher implements TextWatcher {

    private ChangePasswordActivity activity;

    /** 初始化. */
    public ChangePasswordInputWatcher(ChangePasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {}

    @Override
    public final void afterTextChanged(Editable s) {
        // 获取新密码

        if (!TextUtils.isEmpty(s.toString())) {
            ChangePasswordActivity.setNewPwdValid(activity, true);
        } else {
            ChangePasswordActivity.setNewPwdValid(activity, false);
        }
        // Both flags are read so the button also reflects the other field; for example, new
        // password "abc" with an empty old password leaves the button disabled.
        if (ChangePasswordActivity.isOldPwdValid(activity)
                && ChangePasswordActivity.isNewPwdValid(activity)) {
            ChangePasswordActivity.getOkButton(activity).setEnabled(true);
        } else {
            ChangePasswordActivity.getOkButton(activity).setEnabled(false);
        }
        // 提示密码的可用性
        if (StringUtils.isPasswordLength(s.toString())) {
            // Only text that StringUtils.isPasswordLength accepts clears the tip; any other length
            // leaves the current tip as it is.
            activity.showTip("");
        } else if (s.toString().length() < 6) {
        }
    }

}
