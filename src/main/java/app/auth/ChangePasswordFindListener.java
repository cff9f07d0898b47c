/*
 * Opens the find-password screen from the change-password screen. It does this only when the
 * current user name passes StringUtils.isPhoneNumber. The number is passed in, the next screen is
 * told not to log in, and its result comes back under request code 51.
 */
package app.auth;

import android.content.Intent;
import android.view.View;

import com.cmcc.migusso.sdk.activity.ChangePasswordActivity;
import com.cmcc.migusso.sdk.activity.FindPasswordActivity;

/**
 * 忘记密码按钮监听
 * 
 */
public final class ChangePasswordFindListener implements View.OnClickListener {
    private ChangePasswordActivity activity;

    /** 初始化. */
    public ChangePasswordFindListener(ChangePasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // The leave warning is turned off even when the user name is not a phone number and no
        // screen is opened.
        ChangePasswordActivity.disableLeaveWarning(activity);
        Intent intent = new Intent(activity, FindPasswordActivity.class);
        if (StringUtils.isPhoneNumber(ChangePasswordActivity.getUserName(activity))) {
            intent.putExtra("INPUT_PHONENUMBER", ChangePasswordActivity.getUserName(activity));
            intent.putExtra("FLAG_NEED_LOGIN", false);
            activity.startActivityForResult(intent, 51);
        }
    }
}
