/*
 * Forwards submit-button clicks to the activity's static submitChange, which holds all the submit
 * logic; the listener keeps no state besides the activity.
 */
package app.auth;

import android.view.View;

import com.cmcc.migusso.sdk.activity.ChangePasswordActivity;

/**
 * 提交按钮的监听
 * 
 */
public final class ChangePasswordSubmitListener implements View.OnClickListener {
    private ChangePasswordActivity activity;

    /** 初始化. */
    public ChangePasswordSubmitListener(ChangePasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // 提交按钮
        ChangePasswordActivity.submitChange(activity);
    }

}
