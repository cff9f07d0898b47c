/*
 * Applies the result of the payment password check on the pay type screen. Success enables paying
 * and the pay button, hides the password status text and hides the soft keyboard. Failure disables
 * paying, clears the entry and can show a countdown dialog.
 */
package app.auth;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.cmcc.migupaysdk.activity.PayTypeActivity;

/**
 * 支付类型界面，货币密码输入回调接口
 */
public final class PasswordInputCallback implements QueryCallback2 {

    /**
     * 支付类型界面
     */
    private PayTypeActivity activity;

    public PasswordInputCallback(PayTypeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPasswordVerified() {
        PayTypeActivity.setPayEnabled(this.activity, true);
        PayTypeActivity.getGoToPayButton(this.activity).setEnabled(true);
        PayTypeActivity.getPasswordStatusText(this.activity).setVisibility(View.GONE);
        InputMethodManager imm = (InputMethodManager) this.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // toggleSoftInput switches the keyboard's state, so this step assumes the keyboard is open
        // at this point.
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    @Override
    public void onPasswordFailed(int errCode, String errMsg) {
        PayTypeActivity.setPayEnabled(this.activity, false);
        PayTypeActivity.getPasswordInput(this.activity).clearPassword();
        // Error 9102 also shows the status text and uses a local message. Other errors show a
        // dialog only when the message is not empty, so a blank error just leaves the input
        // cleared.
        if (9102 == errCode) {
            PayTypeActivity.getPasswordStatusText(this.activity).setVisibility(View.VISIBLE);
            Context context = PayTypeActivity.getContext(this.activity);
            new CountdownDialog(PayTypeActivity.getContext(this.activity),
                    context.getString(SsoUtils.getStringId(PayTypeActivity.getContext(this.activity),
                            "confirm_passworddialog_error"))).show();
        } else if (!TextUtils.isEmpty(errMsg)) {
            new CountdownDialog(PayTypeActivity.getContext(this.activity), errMsg).show();
        }
    }

}
