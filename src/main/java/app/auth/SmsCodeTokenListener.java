/*
 * Handles the result of an SMS code request for VerifyOldPhoneActivity. A null response or any
 * result code other than 102000 becomes message 19 on the activity's handler; 102000 starts a
 * daemon Timer that runs SmsCountdownTask every second.
 */
package app.auth;

import android.os.Message;

import com.cmcc.migusso.sdk.activity.VerifyOldPhoneActivity;
import com.cmcc.migusso.sdk.auth.TokenListener;

import java.util.Timer;

import org.json.JSONObject;

/**
 * 获取短信验证码，TokenListener实现
 *
 */
public final class SmsCodeTokenListener implements TokenListener {
    /**
     * Package-visible so SmsCountdownTask can reach the activity through this listener.
     */
    final VerifyOldPhoneActivity activity;

    /**
     * 构建验证码TokenListener实现
     *
     * @param activity  VerifyOldPhoneActivity验证手机
     */
    public SmsCodeTokenListener(VerifyOldPhoneActivity activity) {
        this.activity = activity;
    }

    public void onGetTokenComplete(JSONObject data) {
        if (null == data) {
            Message msg = Message.obtain();
            msg.what = 19;
            msg.obj = new String("获取短信验证码失败");

            // The handler is looked up on each use and may be null, in which case the message is
            // dropped.
            if (null != VerifyOldPhoneActivity.getHandler(activity)) {
                VerifyOldPhoneActivity.getHandler(activity).sendMessage(msg);
            }
        } else {
            // A missing resultCode reads as -1, which is not 102000, so it takes the message-19
            // path.
            final int resultCode = data.optInt("resultCode", -1);
            if (resultCode != 102000) {
                final Message msg = Message.obtain();
                msg.what = 19;
                msg.arg1 = resultCode;
                // For 103510 the message carries the response's smsCode string instead of the text
                // from getResultMessage.
                if (resultCode == 103510) {
                    msg.obj = data.optString("smsCode");
                } else {
                    msg.obj = VerifyOldPhoneActivity.getResultMessage(resultCode, data);
                }
                if (null != VerifyOldPhoneActivity.getHandler(activity)) {
                    VerifyOldPhoneActivity.getHandler(activity).sendMessage(msg);
                }
            } else {
                // 获取短信验证码成功,开始计时
                // 设置定时
                VerifyOldPhoneActivity.setTimer(activity, new Timer(true));
                // With delay 0 and period 1000 ms the first tick fires at once; Timer(true) runs
                // on a daemon thread.
                VerifyOldPhoneActivity.getTimer(activity).schedule(new SmsCountdownTask(this), 0, 1000);
            }
        }
    }

}
