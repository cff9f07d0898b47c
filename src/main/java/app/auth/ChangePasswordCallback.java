/*
 * Handles a yes/no result for the login page. On true it opens ChangePasswordActivity for the
 * current login name and expects a result under request code 54. On false it closes the login
 * page.
 */
package app.auth;

import android.content.Intent;

import com.cmcc.migusso.sdk.activity.ChangePasswordActivity;
import com.cmcc.migusso.sdk.activity.LoginActivity;
import com.cmcc.migusso.sdk.common.BoolCallBack;

/**
 * 打开修改密码页面
 */
public final class ChangePasswordCallback implements BoolCallBack {
    private LoginActivity activity;

    public ChangePasswordCallback(LoginActivity activity) {
        this.activity = activity;
    }

    public final void callback(boolean success) {
        if (success) {
            Intent changePwdIntent = new Intent(activity, ChangePasswordActivity.class);
            changePwdIntent.putExtra("userName", LoginActivity.getLoginUsername(activity));
            activity.startActivityForResult(changePwdIntent, 54);
        } else {
            activity.finish();
        }
    }
}
