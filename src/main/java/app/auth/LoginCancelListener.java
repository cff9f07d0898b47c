/*
 * When the login dialog is cancelled, sets the shared useSmsLogin flag, which makes
 * TokenLoginThread drop its parsed token result. It also tells the token process, if there is one,
 * that the login was cancelled.
 */
package app.auth;

import android.content.DialogInterface;

import com.cmcc.migusso.sdk.activity.LoginActivity;

/**
 * 取消登录
 */
public final class LoginCancelListener implements DialogInterface.OnCancelListener {
    private LoginActivity activity;

    public LoginCancelListener(LoginActivity activity) {
        this.activity = activity;
    }

    public final void onCancel(DialogInterface dialogInterface) {
        SdkConfig.getInstance().useSmsLogin = true;
        if (LoginActivity.getTokenProcess(activity) != null) {
            LoginActivity.getTokenProcess(activity).loginCancel(true);
        }
    }
}
