/*
 * Turns numbered messages into UI changes on FindPasswordActivity: the SMS code button's countdown
 * and reset, error dialogs, the callback result, and closing the page. It holds the activity only
 * weakly and drops any message once the activity is gone or finishing. TokenLoginThread sends
 * codes 22 and 23 after a token login. Any exception thrown while handling a message is logged,
 * not rethrown.
 */
package app.auth;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.cmcc.migusso.sdk.activity.FindPasswordActivity;

import java.lang.ref.WeakReference;

/**
 * 找回密码handler
 */
public final class FindPasswordHandler extends Handler {
    private WeakReference<Context> contextRef = null;

    public FindPasswordHandler(Context context) {
        this.contextRef = new WeakReference(context);
    }

    public final void handleMessage(Message message) {
        // The context given to the constructor must be a FindPasswordActivity, or this cast fails.
        FindPasswordActivity activity = (FindPasswordActivity) contextRef.get();

        if (activity == null || activity.isFinishing()) {
            SdkLog.errorTagged("FindPasswordActivity", "is null or finish...");
            return;
        }

        try {
            switch (message.what) {
                case 17:
                    // The label shows the current count before the count is decremented. Starting
                    // at 60, the button shows 60 and the stored count becomes 59 for the next
                    // tick.
                    FindPasswordActivity.getSmsButton(activity).setText(String.format("%d秒后重新获取", Integer.valueOf(FindPasswordActivity.getRemainingSeconds(activity))));
                    FindPasswordActivity.decrementRemainingSeconds(activity);
                    FindPasswordActivity.getSmsButton(activity).setEnabled(false);
                    break;
                case 18:
                    if (FindPasswordActivity.getCountDownTimer(activity) != null) {
                        FindPasswordActivity.getCountDownTimer(activity).cancel();
                        FindPasswordActivity.setCountDownTimer(activity, null);
                    }
                    // Restores the full countdown length so the next countdown starts over. The
                    // button is re-enabled only if the name field has text.
                    FindPasswordActivity.setRemainingSeconds(activity, FindPasswordActivity.getCountDownSeconds(activity));
                    FindPasswordActivity.getSmsButton(activity).setText(" 获取验证码");
                    FindPasswordActivity.setHasPhone(activity, !TextUtils.isEmpty(FindPasswordActivity.getUsernameEdit(activity).getText()));
                    if (FindPasswordActivity.getHasPhone(activity)) {
                        FindPasswordActivity.getSmsButton(activity).setEnabled(true);
                    }
                    break;
                case 19:
                    if (message.obj != null) {
                        // arg1 and the message text go to the error dialog; a message with no obj
                        // shows no dialog.
                        FindPasswordActivity.showErrorDialog(activity, activity, message.arg1, message.obj.toString());
                    }
                    if (FindPasswordActivity.getHasPhone(activity)) {
                        FindPasswordActivity.getSmsButton(activity).setEnabled(true);
                    }
                    break;
                case 20:
                    activity.dismissLoading();
                    if (message.obj != null) {
                        FindPasswordActivity.showErrorDialog(activity, activity, message.arg1, message.obj.toString());
                    }
                    if (FindPasswordActivity.getCallBack(activity) != null) {
                        FindPasswordActivity.getCallBack(activity).callback(false);
                    }
                    break;
                case 21:
                    if (FindPasswordActivity.getCallBack(activity) != null) {
                        FindPasswordActivity.getCallBack(activity).callback(true);
                    }
                    // needLogin decides between continuing with submitPasswordReset and returning
                    // RESULT_OK to the caller at once.
                    if (activity.needLogin) {
                        FindPasswordActivity.submitPasswordReset(activity);
                    } else {
                        activity.setResult(Activity.RESULT_OK);
                        activity.finish();
                    }
                    break;
                // Codes 22 and 23 both clear the exit hint and dismiss the loading view before
                // finishing. 23 also sets RESULT_OK, while 22 leaves the result unset.
                case 22:
                    FindPasswordActivity.disableExitHint(activity);
                    activity.dismissLoading();
                    activity.finish();
                    break;
                case 23:
                    FindPasswordActivity.disableExitHint(activity);
                    activity.dismissLoading();
                    activity.setResult(Activity.RESULT_OK);
                    activity.finish();
                    break;
            }
        } catch (Exception e) {
            SdkLog.errorTaggedWithThrowable("FindPasswordActivity", e.getLocalizedMessage(), e);
        }
    }
}
