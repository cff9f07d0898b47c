/*
 * Runs when SmsRemindDialog is cancelled, for instance by the back key, and reports false to
 * resultCallback, matching the cancel button.
 */
package app.auth;

import android.content.DialogInterface;

final class SmsRemindCancelListener implements DialogInterface.OnCancelListener {
    private SmsRemindDialog dialog;

    SmsRemindCancelListener(SmsRemindDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        if (dialog.resultCallback != null) {
            dialog.resultCallback.callback(false);
        }
    }
}
