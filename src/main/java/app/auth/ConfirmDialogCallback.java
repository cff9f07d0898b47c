/*
 * Turns the user's answer in the SMS reminder dialog into the next step of the owning client's
 * token request. Confirming requests a token with the configured app credentials, the "datasms"
 * type and the owner's listener; cancelling completes the request with result code 102208, so the
 * listener still gets a result.
 */
package app.auth;

import com.cmcc.migusso.sdk.common.BoolCallBack;

import org.json.JSONObject;

/**
 * 确认对话框BoolCallBack接口实现.
 *
 */
final class ConfirmDialogCallback implements BoolCallBack {

    private ConfirmDialogRunnable runnable;

    /**
     * 创建确认对话框BoolCallBack接口实现.
     *
     * @param r ConfirmDialogRunnable
     */
    ConfirmDialogCallback(ConfirmDialogRunnable r) {
        this.runnable = r;
    }

    @Override
    public void callback(boolean okOrCancel) {
        if (okOrCancel) {
            // 用户点击"确定"按钮
            runnable.owner.getAccessToken(
                    SdkConfig.getInstance().appId,
                    SdkConfig.getInstance().appSecret,
                    null, "datasms", runnable.owner.listener);
        } else {
            JSONObject data = SsoUtils.buildResultJson(
                    102208, null);
            runnable.owner.completeTokenRequest(data);
        }
    }
}
