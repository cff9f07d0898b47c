package app.auth;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;

/**
 * Alipay step of a migu money charge (AlipayChargePay): pays the charge order at sdkAddr through
 * Alipay off the main thread, then shows the charge result screen, or a toast when the user
 * cancelled.
 */
final class AlipayPayTask implements Runnable {
    private final AlipayChargePay chargePay;
    private final String payData;

    AlipayPayTask(AlipayChargePay chargePay, String payData) {
        this.chargePay = chargePay;
        this.payData = payData;
    }

    @Override
    public void run() {
        String result = new PayTask((Activity) chargePay.context).pay(payData, true);
        SdkLog.debugTagged("ChargeMiguAlipayConfirm", result);
        PayResult payResult = new PayResult(result);
        final String status = payResult.getResultStatus();
        final boolean paid = TextUtils.equals(status, "9000") && payResult.getCheckSign();
        chargePay.handler.post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.equals(status, "6001")) {
                    Toast.makeText(chargePay.context, SsoUtils.getStringId(chargePay.context, "charge_cancel"),
                            Toast.LENGTH_SHORT).show();
                } else {
                    chargePay.finishWithResult(paid);
                }
            }
        });
    }
}
