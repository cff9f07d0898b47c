/*
 * Receives the change-password response and passes the JSON, as received, to the activity's
 * handleChangeResult, leaving all interpretation to it.
 */
package app.auth;

import com.cmcc.migusso.sdk.activity.ChangePasswordActivity;
import com.cmcc.migusso.sdk.auth.TokenListener;

import org.json.JSONObject;

/**
 * 密码修改的返回监听器。
 */
public final class ChangePasswordTokenListener implements TokenListener {
    private ChangePasswordActivity activity;

    /** 初始化. */
    public ChangePasswordTokenListener(ChangePasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onGetTokenComplete(JSONObject result) {
        ChangePasswordActivity.handleChangeResult(activity, result);
    }

}
