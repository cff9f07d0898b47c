/*
 * Recomputes three filled-in flags from the phone, code and password fields on every edit,
 * whichever field changed. The flags are stored on the activity and read back. The send-code
 * button is enabled only with a phone number and no countdown under way. The reset button is
 * enabled only when all three fields are filled.
 */
package app.auth;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

import com.cmcc.migusso.sdk.activity.FindPasswordActivity;

/**
 * 验证编辑框信息是否完整的监听器
 * 
 */
public final class FindPasswordTextWatcher implements TextWatcher {
    private FindPasswordActivity activity;

    /** 初始化. */
    public FindPasswordTextWatcher(FindPasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {}

    @Override
    public final void afterTextChanged(Editable s) {
        // 将输入情况存入变量
        FindPasswordActivity.setHasPhone(activity, !TextUtils
                .isEmpty(FindPasswordActivity.getUsernameEdit(activity).getText()));
        // All fields are read directly instead of using s, so the same watcher gives correct
        // results on any of the three fields.
        FindPasswordActivity.setHasSmsCode(activity, !TextUtils
                .isEmpty(FindPasswordActivity.getSmsCodeEdit(activity).getText()));
        FindPasswordActivity.setHasPassword(activity, !TextUtils
                .isEmpty(FindPasswordActivity.getPasswordEdit(activity).getText()));
        // Remaining seconds equal to the full countdown means no countdown is running; for
        // example, with a 60-second countdown and 45 left, the button stays disabled even with a
        // phone number.
        if (FindPasswordActivity.getHasPhone(activity) && FindPasswordActivity.getRemainingSeconds(activity) == FindPasswordActivity.getCountDownSeconds(activity)) {
            FindPasswordActivity.getSmsButton(activity).setEnabled(true);
        } else {
            FindPasswordActivity.getSmsButton(activity).setEnabled(false);
        }
        // Example: phone and code filled but password empty leaves reset disabled.
        if (FindPasswordActivity.getHasPhone(activity) && FindPasswordActivity.getHasSmsCode(activity) && FindPasswordActivity.getHasPassword(activity)) {
            FindPasswordActivity.getResetButton(activity).setEnabled(true);
        } else {
            FindPasswordActivity.getResetButton(activity).setEnabled(false);
        }

    }

}
