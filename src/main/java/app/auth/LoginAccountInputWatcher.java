/*
 * Reacts to edits of the login name field. It records whether the field has text and enables the
 * login button only when both the name flag and the password flag are set. It opens or hides the
 * email autocomplete list depending on whether the text contains '@'.
 */
package app.auth;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

import com.cmcc.migusso.sdk.activity.LoginActivity;

/**
 * 账号输入框TextWatcher
 */
public final class LoginAccountInputWatcher implements TextWatcher {
    private LoginActivity activity;

    public LoginAccountInputWatcher(LoginActivity activity) {
        this.activity = activity;
    }

    public final void afterTextChanged(Editable editable) {
        LoginActivity.setHasSavedUser(activity, !TextUtils.isEmpty(editable.toString()));

        if (LoginActivity.isUserSaved(activity) && LoginActivity.isLoginInProgress(activity)) {
            LoginActivity.getLoginButton(activity).setEnabled(true);
        } else {
            LoginActivity.getLoginButton(activity).setEnabled(false);
        }

        // A set flag means EmailSuggestClickListener filled the field. The flag is cleared for
        // this one change and the autocomplete list is left alone.
        if (LoginActivity.isAutoFill(activity)) {
            LoginActivity.setAutoFillFlag(activity, !LoginActivity.isAutoFill(activity));
            LoginActivity.getUsernameArrow(activity).setVisibility(View.VISIBLE);
        } else {
            if (editable.length() > 0 && editable.toString().contains("@")) {
                LoginActivity.updateAutoComplete(activity, editable);
            } else {
                LoginActivity.hideAutoComplete(activity);
            }
        }

    }

    public final void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
    }

    public final void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        // The arrow hides while a focusable field has text and shows again once the field is
        // empty.
        if (LoginActivity.getUsernameEdit(activity).isFocusable() && charSequence.length() > 0) {
            LoginActivity.getUsernameArrow(activity).setVisibility(View.GONE);
        } else {
            LoginActivity.getUsernameArrow(activity).setVisibility(View.VISIBLE);
        }
    }
}
