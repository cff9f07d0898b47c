/*
 * Receives the phone bill pay policy on the pay type screen and chooses how to pay. A failed
 * result closes the progress dialog and reports the code. A successful one stores the red flag and
 * chooses between direct payment, the built-in phone pay screen, or a phone pay screen started by
 * its configured name.
 */
package app.auth;

import android.text.TextUtils;

import com.cmcc.migupaysdk.activity.PayTypeActivity;
import com.zendarel.sdk.api.CallBack;

/**
 * 支付类型界面，策略回调接口
 */
public final class PolicyCallback implements CallBack.IPolicyCallback {

    /**
     * 支付类型界面
     */
    private PayTypeActivity activity;

    public PolicyCallback(PayTypeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(int resultCode, String message, String ret, boolean redflag) {
        if (resultCode == 1) {
            PayTypeActivity.dismissProgressDialog(this.activity);
            SdkLog.debug("策略值为:" + ret);
            PayTypeActivity.setRedFlagOpen(this.activity, redflag);
            // Policy "0" always pays directly. Other values use the built-in screen when union pay
            // is set or no screen name is configured, and the named screen otherwise.
            if ("0".equals(ret)) {
                PayTypeActivity.payWithMiguStatic(this.activity, PayTypeActivity.getContext(this.activity), "0",
                        this.activity.mIPayCallback);
            } else if (PayTypeActivity.isUnionPay(this.activity)
                    || TextUtils.isEmpty(PayTypeActivity.getPhonePayBean(this.activity).getPhonePayActivityName())) {
                // Policy "1" pays directly unless one-key pay is on, in which case the screen
                // handles it; any other policy value goes to the built-in screen.
                if ("1".equals(ret)) {
                    if (PayTypeActivity.isOneKeyPay(this.activity)) {
                        this.activity.startPhonePayActivity(ret);
                    } else {
                        PayTypeActivity.payWithMiguStatic(this.activity, PayTypeActivity.getContext(this.activity), "1",
                                this.activity.mIPayCallback);
                    }
                } else {
                    this.activity.startPhonePayActivity(ret);
                }
            } else {
                // 配置了话费支付界面名称时按名称启动
                try {
                    // A failure to start the named screen is only logged.
                    this.activity.startPhonePayByName(ret);
                } catch (Exception e) {
                    SdkLog.errorTaggedWithThrowable(PayTypeActivity.getTag(), e.getLocalizedMessage(), e);
                }
            }
        } else {
            PayTypeActivity.dismissProgressDialog(this.activity);
            PayTypeActivity.sendPayResult(this.activity, String.valueOf(resultCode), message, ret);
        }
    }

}
