/*
 * Posted to show an SmsRemindDialog whose ConfirmDialogCallback reaches back through the owner
 * field to continue the client's token request.
 */
package app.auth;

import android.app.Activity;
import android.content.Context;

/**
 * 在UI线程显示确认对话框的任务.
 *
 */
final class ConfirmDialogRunnable implements Runnable {

    private Context context;
    final MiguAuthClient owner;

    /**
     * 创建显示确认对话框的任务.
     *
     * @param client  MiguAuthClient
     * @param ctx 用于显示Dialog的Context
     */
    ConfirmDialogRunnable(MiguAuthClient client, Context ctx) {
        owner = client;
        context = ctx;
    }

    public void run() {
        // No dialog is shown when the context is not an Activity or is finishing, and then no
        // callback fires.
        if (context instanceof Activity
                && !((Activity)context).isFinishing()) {
            SmsRemindDialog dialog = new SmsRemindDialog(context,
                    new ConfirmDialogCallback(this));
            dialog.show();
        }
    }

}
