/*
 * Forwards each verification response, including null, unchanged to
 * VerifyOldPhoneActivity.handleVerifyResponse for the activity it was built with, with no checks
 * of its own.
 */
package app.auth;

import com.cmcc.migusso.sdk.activity.VerifyOldPhoneActivity;
import com.cmcc.migusso.sdk.auth.TokenListener;

import org.json.JSONObject;

/**
 * 验证老手机信息TokenListener实现
 *
 */
public final class VerifyOldPhoneTokenListener implements TokenListener {

    private VerifyOldPhoneActivity activity;

    /**
     * 实例化验证老手机信息TokenListener对象
     *
     * @param verifyOldPhoneActivity 验证手机Activity
     */
    public VerifyOldPhoneTokenListener(VerifyOldPhoneActivity verifyOldPhoneActivity) {
        this.activity = verifyOldPhoneActivity;
    }

    public void onGetTokenComplete(JSONObject data) {
        VerifyOldPhoneActivity.handleVerifyResponse(activity, data);
    }
}
