/*
 * Handles the response to a reset-code request. A null response or any resultCode other than
 * 102000 posts 19 to the activity's handler with text. On 102000, a daemon timer starts that runs
 * CountdownTask immediately and then every 1000 ms.
 */
package app.auth;

import android.os.Message;
import android.text.TextUtils;

import com.cmcc.migusso.sdk.activity.FindPasswordActivity;
import com.cmcc.migusso.sdk.auth.TokenListener;

import java.util.Timer;

import org.json.JSONObject;

/**
 * 重置密码验证码获取结果监听
 * 
 */
public final class FindPasswordSmsTokenListener implements TokenListener {
    private FindPasswordActivity activity;

    /** 初始化. */
    public FindPasswordSmsTokenListener(FindPasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onGetTokenComplete(JSONObject result) {
        // A null response posts 19 with empty text and arg1 left at 0.
        if (result == null) {
            Message msg = Message.obtain();
            msg.what = 19;
            msg.obj = new String("");
            if (FindPasswordActivity.getHandler(activity) != null) {
                FindPasswordActivity.getHandler(activity).sendMessage(msg);
            }
        } else {
            // A missing resultCode defaults to -1, which counts as failure.
            int statusCode = result.optInt("resultCode", -1);
            if (statusCode != 102000) {
                Message msg = Message.obtain();
                msg.what = 19;
                msg.arg1 = statusCode;

                // For this one code, the message carries the response's smsCode field instead of
                // an error text.
                if (statusCode == 103510) {
                    msg.obj = result.optString("smsCode");
                } else {
                    // As in the login listener, local text for the code wins over the server's
                    // resultString.
                    String errorMsg = FindPasswordActivity.getErrorMessage(statusCode);
                    if (TextUtils.isEmpty(errorMsg)) {
                        msg.obj = result.optString("resultString");
                    } else {
                        msg.obj = errorMsg;
                    }
                }
                if (FindPasswordActivity.getHandler(activity) != null) {
                    FindPasswordActivity.getHandler(activity).sendMessage(msg);
                }
            } else {
                // Timer(true) runs on a daemon thread, so it does not keep the process alive; the
                // timer is stored on the activity.
                FindPasswordActivity.setCountDownTimer(activity, new Timer(true));
                // CountdownTask casts this context to FindPasswordActivity, so activity.context
                // must refer to the activity itself.
                FindPasswordActivity.getCountDownTimer(activity).schedule(
                        new CountdownTask(activity.context), 0, 1000);
            }
        }

    }

}
