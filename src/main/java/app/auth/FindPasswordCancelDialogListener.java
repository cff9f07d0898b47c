/*
 * Reacts to the login dialog on the find-password screen being cancelled. It sets the global
 * useSmsLogin flag, marks the token process as cancelled, and posts code 22 to the activity's
 * handler when one exists.
 */
package app.auth;

import android.content.DialogInterface;
import android.os.Message;

import com.cmcc.migusso.sdk.activity.FindPasswordActivity;

/**
 * 登录对话框取消监听
 * 
 */
public final class FindPasswordCancelDialogListener implements DialogInterface.OnCancelListener {
    private FindPasswordActivity activity;

    /** 初始化. */
    public FindPasswordCancelDialogListener(FindPasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // The flag is set on the shared SdkConfig instance, so it stays in effect beyond this
        // activity.
        SdkConfig.getInstance().useSmsLogin = true;
        FindPasswordActivity.getTokenProcess(activity).loginCancel(true);// 标记为不再登录
        Message msg = Message.obtain();
        msg.what = 22;
        if (FindPasswordActivity.getHandler(activity) != null) {
            FindPasswordActivity.getHandler(activity).sendMessage(msg);
        }
    }

}
