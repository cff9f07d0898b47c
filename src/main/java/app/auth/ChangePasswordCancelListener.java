/*
 * Closes the change-password screen on cancel, turning off the activity's leave warning first.
 */
package app.auth;

import android.view.View;

import com.cmcc.migusso.sdk.activity.ChangePasswordActivity;

/**
 * 取消修改密码按钮监听器
 * 
 */
public final class ChangePasswordCancelListener implements View.OnClickListener {
    private ChangePasswordActivity activity;

    /** 初始化. */
    public ChangePasswordCancelListener(ChangePasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // Runs before finish() so the flag is already off while the activity closes.
        ChangePasswordActivity.disableLeaveWarning(activity);
        activity.finish();
    }

}
