/*
 * On click, clears the alarm flag through clearNeedAlarm and opens RegisterActivity, expecting its
 * result under request code 52. The login page stays open beneath it.
 */
package app.auth;

import android.content.Intent;
import android.view.View;

import com.cmcc.migusso.sdk.activity.LoginActivity;
import com.cmcc.migusso.sdk.activity.RegisterActivity;

/**
 * 打开注册页面
 */
public final class OpenRegisterListener implements View.OnClickListener {
    private LoginActivity activity;

    public OpenRegisterListener(LoginActivity activity) {
        this.activity = activity;
    }

    public final void onClick(View view) {
        LoginActivity.clearNeedAlarm(activity);
        Intent signUpIntent = new Intent(activity, RegisterActivity.class);
        activity.startActivityForResult(signUpIntent, 52);
    }
}
