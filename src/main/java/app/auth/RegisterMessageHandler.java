/*
 * Applies messages from the register flow's threads, timer and callbacks to the register screen on
 * the handler's looper. Codes 17 to 19 drive the SMS button and its countdown, 20 shows a
 * registration error and 21 starts login after registration. 22 and 23 close the screen, 23 with
 * RESULT_OK. The screen is held weakly and ignored once it is finishing, and any exception thrown
 * while reacting is logged.
 */
package app.auth;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.cmcc.migusso.sdk.activity.RegisterActivity;

import java.lang.ref.WeakReference;

public final class RegisterMessageHandler extends Handler {
    private WeakReference<Context> activityRef = null;

    public RegisterMessageHandler(Context pContext) {
        activityRef = new WeakReference<Context>(pContext);
    }

    @Override
    public final void handleMessage(Message msg) {
        String errorMsg;
        RegisterActivity activity = (RegisterActivity) activityRef.get();
        if (activity == null || activity.isFinishing()) {
            SdkLog.errorTagged("RegisterActivity", "is null or finish");
            return;
        }
        try {
            switch (msg.what) {
                case 17: // 倒计时
                    // Each tick shows the current count and then lowers it, so with 60 left the
                    // button shows 60 and the next tick shows 59. The button stays disabled the
                    // whole time.
                    RegisterActivity.getGetSmsButton(activity).setText(
                            String.format("%d秒后重新获取", Integer.valueOf(RegisterActivity.getCountdown(activity))));
                    RegisterActivity.decrementCountdown(activity);
                    RegisterActivity.getGetSmsButton(activity).setEnabled(false);
                    break;
                case 18: // 重置倒计时
                    // Cancelling and dropping the timer stops further ticks. The count goes back
                    // to its total, which is the value the input watcher checks before it enables
                    // the button.
                    if (RegisterActivity.getTimer(activity) != null) {
                        // 清除原来的倒计时
                        RegisterActivity.getTimer(activity).cancel();
                        RegisterActivity.setTimer(activity, null);
                    }
                    RegisterActivity.setCountdown(activity, RegisterActivity.getSmsCountdownTotal(activity));
                    RegisterActivity.getGetSmsButton(activity).setText(
                            "");
                    if (RegisterActivity.isPhoneFilled(activity)) {
                        RegisterActivity.getGetSmsButton(activity).setEnabled(true);
                    }
                    break;
                case 19: // 设置短信按钮、 提示获取短信验证码的结果
                    // arg1 carries the result code and obj the message for showRegisterError. The
                    // button is enabled again only if a phone number is entered.
                    if (msg.obj != null) {
                        errorMsg = msg.obj.toString();
                        RegisterActivity.showRegisterError(activity, activity, msg.arg1, errorMsg);
                    }
                    if (RegisterActivity.isPhoneFilled(activity)) {
                        RegisterActivity.getGetSmsButton(activity).setEnabled(true);
                    }
                    break;
                case 20: // 注册失败。
                    activity.dismissLoading();
                    if (msg.obj != null) {
                        errorMsg = msg.obj.toString();
                        RegisterActivity.showRegisterError(activity, activity, msg.arg1, errorMsg);
                    }
                    break;
                case 21:
                    RegisterActivity.loginAfterRegister(activity);
                    break;
                case 22:
                    // 22 can also arrive with an error text from the token thread; obj is not read
                    // here.
                    RegisterActivity.stopLeaveTip(activity);
                    activity.dismissLoading();
                    activity.finish();
                    break;
                case 23:
                    RegisterActivity.stopLeaveTip(activity);
                    activity.dismissLoading();
                    // 23 is sent after a successful token parse, so the calling screen receives
                    // RESULT_OK.
                    activity.setResult(Activity.RESULT_OK);
                    activity.finish();
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            SdkLog.errorTaggedWithThrowable("RegisterActivity", e.getLocalizedMessage(), e);
        }
    }
}
