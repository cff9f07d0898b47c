/*
 * On true, opens SetPasswordActivity for the current login name with FLAG_NEED_LOGIN set. It uses
 * request code 54, the same code ChangePasswordCallback uses. On false, it closes the login page.
 */
package app.auth;

import android.content.Intent;

import com.cmcc.migusso.sdk.activity.LoginActivity;
import com.cmcc.migusso.sdk.activity.SetPasswordActivity;
import com.cmcc.migusso.sdk.common.BoolCallBack;

/**
 * 打开设置密码页面
 */
public final class SetPasswordCallback implements BoolCallBack {
    private LoginActivity activity;

    public SetPasswordCallback(LoginActivity activity) {
        this.activity = activity;
    }

    public final void callback(boolean success) {
        if (success) {
            Intent setPwdIntent = new Intent(activity, SetPasswordActivity.class);
            setPwdIntent.putExtra("userName", LoginActivity.getLoginUsername(activity));
            setPwdIntent.putExtra("FLAG_NEED_LOGIN", true);
            activity.startActivityForResult(setPwdIntent, 54);
        } else {
            activity.finish();
        }
    }
}
