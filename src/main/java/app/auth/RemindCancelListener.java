/*
 * Cancel button of SmsRemindDialog: it dismisses the dialog and reports false to resultCallback,
 * the same result SmsRemindCancelListener sends on a back-key cancel.
 */
package app.auth;

import android.view.View;

final class RemindCancelListener implements View.OnClickListener {
    private SmsRemindDialog dialog;

    RemindCancelListener(SmsRemindDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        if (dialog.resultCallback != null) {
            dialog.resultCallback.callback(false);
        }
    }
}
