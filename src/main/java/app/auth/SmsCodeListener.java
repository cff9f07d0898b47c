/*
 * Handles the reply to an SMS verification code request. A failure becomes message 19 on the login
 * activity's handler, which shows the error and re-enables the SMS button, and success starts a
 * one-second countdown timer on the activity. The activity field is package-visible so the
 * countdown task can reach the same activity.
 */
package app.auth;

import android.os.Message;
import android.text.TextUtils;

import com.cmcc.migusso.sdk.activity.SmsLoginActivity;
import com.cmcc.migusso.sdk.auth.TokenListener;

import java.util.Timer;

import org.json.JSONObject;

/**
 * 短信验证监听
 * 
 */
public final class SmsCodeListener implements TokenListener {
	
	final SmsLoginActivity activity;
	
    public SmsCodeListener(SmsLoginActivity activity){
        this.activity = activity;
    }

    @Override
    public final void onGetTokenComplete(JSONObject response) {
        // A null reply is reported with a fixed failure text, and arg1 stays 0 from
        // Message.obtain.
        if (response == null) {
            Message msg = Message.obtain();
            msg.what = 19;
            msg.obj = new String("获取短信验证码失败");
            if(SmsLoginActivity.getHandler(activity) != null) {
                SmsLoginActivity.getHandler(activity).sendMessage(msg);
            }
        } else {
            // A missing resultCode defaults to -1, so it falls into the failure branch.
            int resultCode = response.optInt("resultCode", -1);
            if (resultCode != 102000) {
                Message msg = Message.obtain();
                msg.what = 19;
                msg.arg1 = resultCode;
                // For 103510 the reply's smsCode string, not an error text, becomes the message
                // text.
                if (resultCode == 103510) {
                    msg.obj = response.optString("smsCode");
                } else {
                    // A known error text for the code wins; otherwise the server's resultString is
                    // passed on.
                    String errorString = SmsLoginActivity.getErrorMessage(resultCode);
                    if (TextUtils.isEmpty(errorString)) {
                        msg.obj = response.optString("resultString");
                    } else {
                        msg.obj = errorString;
                    }
                }
                if(SmsLoginActivity.getHandler(activity) != null) {
                    SmsLoginActivity.getHandler(activity).sendMessage(msg);
                }
            } else {
                // The daemon Timer runs the countdown task at once and then every 1000 ms. It is
                // stored on the activity so the handler's message 18 case can cancel it.
                SmsLoginActivity.setCountDownTimer(activity, new Timer(true));
                SmsLoginActivity.getCountDownTimer(activity).schedule(new SmsLoginCountdownTask(this), 0, 1000);
            }
        }
    }
    
}
