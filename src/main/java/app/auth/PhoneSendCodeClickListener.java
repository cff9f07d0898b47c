/*
 * Requests an SMS verification code for the phone number typed on the phone pay screen. It first
 * checks for a network and for a number that is not empty after trimming. It then resets the
 * countdown, disables the send button, starts the countdown by posting message 1 to the countdown
 * handler and asks for the code. SmsCodeCallback stores the returned token.
 */
package app.auth;

import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.cmcc.migupaysdk.activity.PhonePayActivity;

/**
 * 获取验证码监听
 */
public final class PhoneSendCodeClickListener implements View.OnClickListener {

    /**
     * 支付界面
     */
    final PhonePayActivity activity;

    public PhoneSendCodeClickListener(PhonePayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (SsoUtils.isNetworkAvailable(PhonePayActivity.getContext(this.activity))) {
            PhonePayActivity.setPhoneNo(this.activity,
                    PhonePayActivity.getPhoneView(this.activity).getText().toString().trim());
            if (TextUtils.isEmpty(PhonePayActivity.getPhoneNo(this.activity))) {
                Toast.makeText(this.activity, SsoUtils
                        .getStringId(PhonePayActivity.getContext(this.activity), "pay_phone_no_empty"),
                        Toast.LENGTH_SHORT).show();
            } else {
                PhonePayActivity.isEnabled();
                PhonePayActivity.resetCountdown(this.activity);
                // The button is disabled before the request, so a second click cannot start
                // another request at once.
                PhonePayActivity.getSendCodeButton(this.activity).setEnabled(false);
                PhonePayActivity.getCountdownHandler(this.activity).sendEmptyMessage(1);
                PhonePayActivity.sendSmsCode(this.activity, this.activity, new SmsCodeCallback(this));
            }
        } else {
            Toast.makeText(this.activity,
                    SsoUtils.getStringId(PhonePayActivity.getContext(this.activity), "error_network"),
                    Toast.LENGTH_SHORT).show();
        }
    }

}
