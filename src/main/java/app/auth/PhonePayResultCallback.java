/*
 * Handles the phone bill payment result on the phone pay screen, and always hides loading first. A
 * picture code error or an SMS code error, recognised by the message code, shows a toast and keeps
 * the screen open. Any other outcome returns the result to the caller and closes the screen.
 */
package app.auth;

import android.content.Intent;
import android.widget.Toast;

import com.cmcc.migupaysdk.activity.PhonePayActivity;
import com.zendarel.sdk.api.CallBack;

/**
 * 话费支付结果
 */
public final class PhonePayResultCallback implements CallBack.IPayCallback {

    /**
     * 支付界面
     */
    private PhonePayActivity activity;

    public PhonePayResultCallback(PhonePayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(int resultCode, String message, String ret) {
        PhonePayActivity.hideLoading(this.activity);
        if ("G1200".equals(message)) {
            Toast.makeText(this.activity, SsoUtils
                    .getStringId(PhonePayActivity.getContext(this.activity), "pay_graph_code_error"),
                    Toast.LENGTH_SHORT).show();
        } else if ("CT0002".equals(message) || "G1202".equals(message)) {
            Toast.makeText(this.activity, SsoUtils
                    .getStringId(PhonePayActivity.getContext(this.activity), "pay_ver_code_error"),
                    Toast.LENGTH_SHORT).show();
        } else {
            Intent intent = new Intent();
            intent.putExtra("result", "pay");
            intent.putExtra("resultCode", String.valueOf(resultCode));
            intent.putExtra("statusCode", message);
            intent.putExtra("message", ret);
            // The caller receives result code 1 and the extras result, resultCode, statusCode and
            // message. statusCode holds the message code, and message holds the ret text.
            this.activity.setResult(1, intent);
            this.activity.finish();
        }
    }

}
