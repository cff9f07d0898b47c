/*
 * Handles the reset-password response. It first sets whether the loading indicator can be
 * cancelled from the activity's isFromConfig flag, then passes the JSON to handleTokenResponse.
 */
package app.auth;

import com.cmcc.migusso.sdk.activity.FindPasswordActivity;
import com.cmcc.migusso.sdk.auth.TokenListener;

import org.json.JSONObject;

/**
 * 重置密码结果监听
 * 
 */
public final class FindPasswordTokenListener implements TokenListener {
    private FindPasswordActivity activity;

    /** 初始化. */
    public FindPasswordTokenListener(FindPasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onGetTokenComplete(JSONObject result) {
        // Set before the response is handled, so anything the handling shows already uses this
        // setting.
        activity.setLoadingCancelable(FindPasswordActivity.isFromConfig(activity));
        FindPasswordActivity.handleTokenResponse(activity, result);
    }

}
