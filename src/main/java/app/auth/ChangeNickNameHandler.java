/*
 * Handles nickname-change messages on the handler's thread. It hides the loading indicator for
 * every message, then acts on the code: 17 returns the stored nickname as an OK result and closes
 * the screen, 18 shows the failure text in a dialog, and 19 shows an error dialog and marks the
 * result as cancelled. The activity is held only weakly, so a message that arrives after the
 * activity is gone is logged and dropped.
 */
package app.auth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.cmcc.migusso.sdk.activity.ChangeNickNameActivity;

import java.lang.ref.WeakReference;

/**
 * 修改昵称界面的UIHandler
 */
public final class ChangeNickNameHandler extends Handler {

    /**
     * A weak reference, so a queued message does not keep a closed activity in memory.
     */
    private WeakReference<Context> contextRef = null;

    /**
     * 初始化修改昵称界面的UIHandler
     * 
     * @param context
     */
    public ChangeNickNameHandler(Context context) {
        this.contextRef = new WeakReference<Context>(context);
    }

    @Override
    public final void handleMessage(Message msg) {
        // The cast sits outside the try block, so the handler must be built with a
        // ChangeNickNameActivity; any other Context throws ClassCastException here.
        ChangeNickNameActivity activity = (ChangeNickNameActivity) this.contextRef.get();
        if (activity == null) {
            SdkLog.debugTagged("ChangeNickNameActivity", "is null or finish.");
            return;
        }

        try {
            activity.dismissLoading();
            switch (msg.what) {
            case 17:
                // 昵称修改成功
                Intent intent = new Intent();
                // The returned extra is the nickname stored on the activity, not one read back
                // from the server response.
                intent.putExtra("nickName", ChangeNickNameActivity.getNickName(activity));
                activity.setResult(Activity.RESULT_OK, intent);
                // Skips finish() when the activity is already closing, so a late success message
                // does not finish it a second time.
                if (!activity.isFinishing()) {
                    activity.finish();
                }
                break;
            // A failure message with no text does nothing beyond hiding the loading indicator.
            case 18:
                // 昵称修改失败
                if (msg.obj != null) {
                    ChangeNickNameActivity.setErrorDialog(activity,
                            new MessageDialog(activity, msg.obj.toString()));
                    ChangeNickNameActivity.getErrorDialog(activity).show();
                    SdkLog.debugTagged("ChangeNickNameActivity", msg.obj.toString());
                }
                break;
            // A new dialog is created only when the message carries text; otherwise the dialog
            // already stored on the activity is shown.
            case 19:
                // 系统错误提示
                if (msg != null && msg.obj != null) {
                    ChangeNickNameActivity.setErrorDialog(activity,
                            new MessageDialog(activity, msg.obj.toString()));
                }
                ChangeNickNameActivity.getErrorDialog(activity).show();
                activity.setResult(Activity.RESULT_CANCELED);
                break;
            default:
                break;
            }
        } catch (Exception e) {
            // Any exception from the dialog or result calls is logged and swallowed here instead
            // of reaching the looper.
            SdkLog.errorTaggedWithThrowable("ChangeNickNameActivity", e.getLocalizedMessage(), e);
        }
    }

}
