/*
 * Secondary button of SmsLimitDialog, labelled cancel or OK depending on whether a number was
 * given; it only dismisses the dialog, with no callback.
 */
package app.auth;

import android.view.View;

final class SmsLimitCancelListener implements View.OnClickListener {
    private SmsLimitDialog dialog;

    SmsLimitCancelListener(SmsLimitDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
