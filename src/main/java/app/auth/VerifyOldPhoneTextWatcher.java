/*
 * Keeps the verify button enabled exactly when the verification code field is non-empty, recording
 * that state on the activity through setPending after each edit.
 */
package app.auth;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

import com.cmcc.migusso.sdk.activity.VerifyOldPhoneActivity;

/**
 * 监听验证码输入，如果输入为空，则设置验证按钮为不可用
 *
 */
public final class VerifyOldPhoneTextWatcher implements TextWatcher {

    private VerifyOldPhoneActivity activity;

    /**
     * 初始化事件处理对象.
     *
     * @param verifyOldPhoneActivity 验证码输入框所在的activity
     */
    public VerifyOldPhoneTextWatcher(VerifyOldPhoneActivity verifyOldPhoneActivity) {
        this.activity = verifyOldPhoneActivity;
    }



    /**
     * Only afterTextChanged acts; the two other callbacks are required by TextWatcher and do
     * nothing.
     */
    @Override
    public void onTextChanged(CharSequence s, int start,
            int before, int count) {
    }

    @Override
    public void beforeTextChanged(
            CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        final String text = s.toString();
        // isPending is read back right after being set, so the button follows the same value:
        // deleting the last character sets it to false and disables the button.
        VerifyOldPhoneActivity.setPending(activity, !TextUtils.isEmpty(text));
        if (VerifyOldPhoneActivity.isPending(activity) ) {
            VerifyOldPhoneActivity.getVerifyButton(activity).setEnabled( true);
        } else {
            VerifyOldPhoneActivity.getVerifyButton(activity).setEnabled( false);
        }
    }
}
