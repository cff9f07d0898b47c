/*
 * Handler that drives the old-phone verification screen from messages such as those posted by
 * SmsCodeTokenListener and SmsCountdownTask, holding VerifyOldPhoneActivity weakly. Message 17
 * shows the remaining seconds on the send-SMS button, decrements the countdown and keeps the
 * button disabled. Message 18 cancels the timer, restores the initial countdown and re-enables the
 * button. Messages 19 and 22 show an error dialog, and 20 opens BindPhoneNumActivity.
 */
package app.auth;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.cmcc.migusso.sdk.activity.BindPhoneNumActivity;
import com.cmcc.migusso.sdk.activity.VerifyOldPhoneActivity;

import java.lang.ref.WeakReference;

/**
 * 验证手机界面
 *
 */
public final class VerifyOldPhoneHandler extends Handler {

    private WeakReference<Context> contextRef = null;

    /**
     * 初始化事件处理对象.
     *
     * @param  context 对应的上下文
     */
    public VerifyOldPhoneHandler(Context context) {
        super();
        // The context must be a VerifyOldPhoneActivity, or the cast at the top of handleMessage
        // throws outside the try.
        contextRef = new WeakReference(context);
    }



    @Override
    public void handleMessage(Message msg) {
        VerifyOldPhoneActivity activity = (VerifyOldPhoneActivity) contextRef.get();
        // Ticks from a timer that outlives the activity are logged and dropped here.
        if (null == activity || activity.isFinishing()) {
            SdkLog.errorTagged("VerifyOldPhoneActivity", "is null or finish");
            return;
        }

        try {
            final int what = msg.what;
            activity.dismissLoading();

            switch (what) {
                case 17:

                    // 刷新倒计时
                        String text = String.format(
                                "%d秒后重新获取",
                                VerifyOldPhoneActivity.getCountdown(activity));
                        // The text shows the value before it is decremented: with a countdown of
                        // 2, the first tick shows 2 and leaves 1, the second shows 1 and leaves 0,
                        // and the next tick becomes message 18.
                        VerifyOldPhoneActivity.getSendSmsButton(activity).setText(text);
                        VerifyOldPhoneActivity.decrementCountdown(activity);
                        VerifyOldPhoneActivity.getSendSmsButton(activity).setEnabled(false);
                        break;
                    case 18:
                        // Cancelling and clearing the timer stops further ticks, and resetting to
                        // the initial value lets the next request count down from the start.
                        if (VerifyOldPhoneActivity.getTimer(activity) != null) {
                            VerifyOldPhoneActivity.getTimer(activity).cancel();
                            VerifyOldPhoneActivity.setTimer(activity, null);
                        }
                        VerifyOldPhoneActivity.setCountdown(activity, VerifyOldPhoneActivity.getInitialCountdown(activity));
                        VerifyOldPhoneActivity.getSendSmsButton(activity).setText( " 获取验证码");
                        VerifyOldPhoneActivity.getSendSmsButton(activity).setEnabled(true);
                        break;
                    case  19:
                        if (msg.obj != null) {
                            VerifyOldPhoneActivity.showErrorDialog(activity,
                                    activity, msg.arg1, msg.obj.toString());
                        }
                        // The button is re-enabled even when obj is null and no dialog is shown.
                        VerifyOldPhoneActivity.getSendSmsButton(activity).setEnabled(true);
                        break;
                    case 20: // 跳到绑定手机页面
                        Intent intentBindPhone = new Intent();
                        intentBindPhone.setClass(activity,
                                BindPhoneNumActivity.class);
                        intentBindPhone.putExtra("bindType", 2);
                        // The stored msisdn is sent as the "userName" extra, together with
                        // bindType 2 and request code 100.
                        intentBindPhone.putExtra("userName",
                                VerifyOldPhoneActivity.getMsisdn(activity));
                        activity.startActivityForResult(intentBindPhone, 100);
                        break;
                    // Unlike 19, this case leaves the send-SMS button's enabled state unchanged.
                    case  22:
                        if (msg != null && msg.obj != null) {
                            VerifyOldPhoneActivity.showErrorDialog(activity,
                                    activity, msg.arg1, msg.obj.toString());
                        }
                        break;
                    default: break;
            }
        } catch (Exception e) {
            SdkLog.errorTaggedWithThrowable("VerifyOldPhoneActivity",
                    e.getLocalizedMessage(), e);
        }
    }
}
