/*
 * Does the same as LoginCancelListener on dialog cancel. It sets useSmsLogin so a running
 * TokenLoginThread ignores its parsed token, then calls loginCancel(true) on the token process
 * when one exists.
 */
package app.auth;

import android.content.DialogInterface;

import com.cmcc.migusso.sdk.activity.LoginActivity;

/**
 * 取消登录
 */
public final class LoginCancelListenerAlt implements DialogInterface.OnCancelListener {
    private LoginActivity activity;

    public LoginCancelListenerAlt(LoginActivity activity) {
        this.activity = activity;
    }

    public final void onCancel(DialogInterface dialogInterface) {
        SdkConfig.getInstance().useSmsLogin = true;
        if (LoginActivity.getTokenProcess(activity) != null) {
            LoginActivity.getTokenProcess(activity).loginCancel(true);
        }
    }
}
