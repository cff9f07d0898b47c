/*
 * Validates the phone bill payment form when the confirm button is clicked and starts the payment.
 * It reads the SMS code and picture code from their fields into the screen and checks them
 * according to the screen's policy string. At the first failed check it shows a toast and stops.
 * When every check passes, it shows loading and calls the pay method with the screen's pay
 * callback; without a network it only shows a toast.
 */
package app.auth;

import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.cmcc.migupaysdk.activity.PhonePayActivity;

/**
 * 话费支付确认
 */
public final class PhonePayConfirmClickListener implements View.OnClickListener {

    /**
     * 支付界面
     */
    private PhonePayActivity activity;

    public PhonePayConfirmClickListener(PhonePayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (SsoUtils.isNetworkAvailable(PhonePayActivity.getContext(this.activity))) {
            // Both codes are trimmed and stored on every click, even when the policy checks
            // neither of them.
            PhonePayActivity.setSmsCode(this.activity,
                    PhonePayActivity.getVerificationCodeEdit(this.activity).getText().toString().trim());
            PhonePayActivity.setPicCode(this.activity,
                    PhonePayActivity.getGraphCodeEdit(this.activity).getText().toString().trim());
            // Policy "2" checks only the picture code and "8" only the SMS code. Policy "10"
            // checks both, the SMS code first, and any other policy skips validation and pays
            // directly.
            if ("2".equals(PhonePayActivity.getPolicy(this.activity))) {
                if (TextUtils.isEmpty(PhonePayActivity.getPicCode(this.activity))) {
                    Toast.makeText(this.activity, SsoUtils
                            .getStringId(PhonePayActivity.getContext(this.activity), "pay_graph_code_no_empty"),
                            Toast.LENGTH_SHORT).show();
                    return;
                } else if (!SsoUtils.isValidCode(PhonePayActivity.getPicCode(this.activity))) {
                    Toast.makeText(this.activity, SsoUtils
                            .getStringId(PhonePayActivity.getContext(this.activity), "pay_graph_code_length"),
                            Toast.LENGTH_SHORT).show();
                    return;
                }
            } else if ("8".equals(PhonePayActivity.getPolicy(this.activity))) {
                if (TextUtils.isEmpty(PhonePayActivity.getSmsCode(this.activity))) {
                    Toast.makeText(this.activity, SsoUtils
                            .getStringId(PhonePayActivity.getContext(this.activity), "pay_ver_code_no_empty"),
                            Toast.LENGTH_SHORT).show();
                    return;
                } else if (PhonePayActivity.getSmsCode(this.activity).length() != 6) {
                    Toast.makeText(this.activity, SsoUtils
                            .getStringId(PhonePayActivity.getContext(this.activity), "pay_ver_code_length"),
                            Toast.LENGTH_SHORT).show();
                    return;
                }
            } else if ("10".equals(PhonePayActivity.getPolicy(this.activity))) {
                if (TextUtils.isEmpty(PhonePayActivity.getSmsCode(this.activity))) {
                    Toast.makeText(this.activity, SsoUtils
                            .getStringId(PhonePayActivity.getContext(this.activity), "pay_ver_code_no_empty"),
                            Toast.LENGTH_SHORT).show();
                    return;
                } else if (PhonePayActivity.getSmsCode(this.activity).length() != 6) {
                    Toast.makeText(this.activity, SsoUtils
                            .getStringId(PhonePayActivity.getContext(this.activity), "pay_ver_code_length"),
                            Toast.LENGTH_SHORT).show();
                    return;
                } else if (TextUtils.isEmpty(PhonePayActivity.getPicCode(this.activity))) {
                    Toast.makeText(this.activity, SsoUtils
                            .getStringId(PhonePayActivity.getContext(this.activity), "pay_graph_code_no_empty"),
                            Toast.LENGTH_SHORT).show();
                    return;
                } else if (!SsoUtils.isValidCode(PhonePayActivity.getPicCode(this.activity))) {
                    Toast.makeText(this.activity, SsoUtils
                            .getStringId(PhonePayActivity.getContext(this.activity), "pay_graph_code_length"),
                            Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            // This point is reached only when the policy's checks have passed, and loading is
            // shown before the request starts.
            PhonePayActivity.showLoading(this.activity);
            PhonePayActivity.payWithCallback(this.activity, this.activity, this.activity.payCallback);
        } else {
            Toast.makeText(this.activity,
                    SsoUtils.getStringId(PhonePayActivity.getContext(this.activity), "error_network"),
                    Toast.LENGTH_SHORT).show();
        }
    }

}
