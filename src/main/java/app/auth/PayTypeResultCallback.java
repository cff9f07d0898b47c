/*
 * Receives the final payment result on the pay type screen and passes the code, message and return
 * text to the screen's result reporting.
 */
package app.auth;

import com.cmcc.migupaysdk.activity.PayTypeActivity;
import com.zendarel.sdk.api.CallBack;

/**
 * 支付结果回调接口
 */
public final class PayTypeResultCallback implements CallBack.IPayCallback {

    /**
     * 支付类型界面
     */
    private PayTypeActivity activity;
    
    public PayTypeResultCallback(PayTypeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(int resultCode, String message, String ret) {
        String temp;
        switch (resultCode) {
            case 1:
                // 支付成功
                temp = PayTypeActivity.getContext(this.activity)
                .getString(SsoUtils.getStringId(PayTypeActivity.getContext(this.activity), "pay_success_title"));
                break;
            case 2:
                temp = PayTypeActivity.getContext(this.activity)
                        .getString(SsoUtils.getStringId(PayTypeActivity.getContext(this.activity), "pay_phone_fail"));
                break;
            case 3:
                // 支付失败
            default:
                temp = PayTypeActivity.getContext(this.activity)
                        .getString(SsoUtils.getStringId(PayTypeActivity.getContext(this.activity), "pay_phone_fail"));
                break;
        }
        // The result code is sent as its decimal text; for example, 2 becomes "2".
        PayTypeActivity.sendPayResult(this.activity, String.valueOf(resultCode), message, ret);
    }

}
