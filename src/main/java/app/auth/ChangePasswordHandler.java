/*
 * Applies change-password outcomes on the handler's thread. It hides the loading indicator, then
 * for 17 turns off the leave warning and shows a success dialog, for 18 passes the status code and
 * text to the activity's showError, and for 19 shows the text in a message dialog. The activity is
 * held weakly, and messages are dropped once it is gone.
 */
package app.auth;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.cmcc.migusso.sdk.activity.ChangePasswordActivity;

import java.lang.ref.WeakReference;

/**
 * UI更新Handler
 * 
 */
public final class ChangePasswordHandler extends Handler {

    private WeakReference<Context> contextRef = null;

    public ChangePasswordHandler(Context context) {
        this.contextRef = new WeakReference<Context>(context);
    }

    @Override
    public final void handleMessage(Message msg) {
        // The cast sits outside the try block, so a context that is not a ChangePasswordActivity
        // throws here.
        ChangePasswordActivity activity = (ChangePasswordActivity) this.contextRef.get();

        if (activity == null) {
            SdkLog.errorTagged("ChangePasswordActivity", "is null or finish");
            return;
        }

        try {
            activity.dismissLoading();
            switch (msg.what) {
            case 17:
                // 修改密码成功
                // 提示修改密码成功
                ChangePasswordActivity.disableLeaveWarning(activity);
                // The success text is shown through the activity's error-dialog slot, which
                // replaces any dialog stored there.
                ChangePasswordActivity.setErrorDialog(activity, new ErrorMessageDialog(activity, "密码修改成功"));
                ChangePasswordActivity.getErrorDialog(activity).show();
                break;
            case 18:
                // 修改密码失败
                if (msg.obj != null) {
                    // msg.arg1 carries the status code for showError; a failure message without
                    // text is ignored.
                    ChangePasswordActivity.showError(activity, activity, msg.arg1, msg.obj.toString());
                }
                break;
            case 19:
                // 系统错误
                ChangePasswordActivity.setMessageDialog(activity, new MessageDialog(activity, msg.obj.toString()));
                ChangePasswordActivity.getMessageDialog(activity).show();
                break;
            default:
                break;
            }
        } catch (Exception e) {
            // Exceptions from dialog handling are logged and swallowed, so the looper keeps
            // running.
            SdkLog.errorTaggedWithThrowable("ChangePasswordActivity", e.getLocalizedMessage(), e);
        }
    }
}
