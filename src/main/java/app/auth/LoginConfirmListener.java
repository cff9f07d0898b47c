/*
 * On click, runs the activity's callback if one is set, clears the alarm flag through
 * clearNeedAlarm, and then closes the login page. The callback always fires before finish.
 */
package app.auth;

import android.view.View;

import com.cmcc.migusso.sdk.activity.LoginActivity;

/**
 * 回调后关闭登录页面
 */
public final class LoginConfirmListener implements View.OnClickListener {
    private LoginActivity activity;

    public LoginConfirmListener(LoginActivity activity) {
        this.activity = activity;
    }

    public final void onClick(View view) {
        if (LoginActivity.getCallback(activity) != null) {
            LoginActivity.getCallback(activity).callback();
        }
        LoginActivity.clearNeedAlarm(activity);
        activity.finish();
    }
}
