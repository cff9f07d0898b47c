package app.auth;

import com.cmcc.migupaysdk.activity.MyMiGuActivity;

/**
 * Answer of a PasswordStatusRequest for MyMiGuActivity; PasswordStatusHandler sets the page's key
 * manage text itself, a failure leaves the page as it is.
 */
public final class PasswordStatusCallback {
    final MyMiGuActivity activity;

    public PasswordStatusCallback(MyMiGuActivity activity) {
        this.activity = activity;
    }

    void onFailure() {
        SdkLog.error("查询支付密码状态失败");
    }
}
