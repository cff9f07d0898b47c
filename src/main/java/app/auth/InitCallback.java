/*
 * Receives the SDK initialisation result for the pay type screen. Code 1 marks both the screen and
 * the shared SdkInitState instance as initialised. Any other code closes the progress dialog and
 * reports the failure.
 */
package app.auth;

import com.cmcc.migupaysdk.activity.PayTypeActivity;
import com.zendarel.sdk.api.CallBack;

/**
 * 支付类型界面，初始化回调接口
 */
public final class InitCallback implements CallBack.IInitCallBack {

    /**
     * 支付界面
     */
    private PayTypeActivity activity;

    public InitCallback(PayTypeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(int resultCode, String result) {
        if (resultCode == 1) {
            PayTypeActivity.markSdkInitialized(this.activity);
            SdkInitState.getInstance().initialized = true;
        } else {
            PayTypeActivity.dismissProgressDialog(this.activity);
            PayTypeActivity.reportInitFailure(this.activity);
        }
    }

}
