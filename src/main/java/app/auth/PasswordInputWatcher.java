/*
 * Tracks whether the password field has text. After each edit it enables the login button only
 * when both that flag and the login name flag from LoginAccountInputWatcher are set.
 */
package app.auth;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

import com.cmcc.migusso.sdk.activity.LoginActivity;

/**
 * 密码输入框TextWatcher
 */
public final class PasswordInputWatcher implements TextWatcher {
    private LoginActivity activity;

    public PasswordInputWatcher(LoginActivity activity) {
        this.activity = activity;
    }

    public final void afterTextChanged(Editable editable) {
        // The flag read by isLoginInProgress is set true for any non-empty password and false once
        // the field is cleared.
        LoginActivity.setLoginInProgress(activity, !TextUtils.isEmpty(editable.toString()));
        // This must be the same test as in LoginAccountInputWatcher, or the two fields disagree about
        // the button state.
        if (LoginActivity.isUserSaved(activity) && LoginActivity.isLoginInProgress(activity)) {
            LoginActivity.getLoginButton(activity).setEnabled(true);
        } else {
            LoginActivity.getLoginButton(activity).setEnabled(false);
        }
    }

    public final void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
    }

    public final void onTextChanged(CharSequence charSequence, int start, int before, int count) {
    }
}
