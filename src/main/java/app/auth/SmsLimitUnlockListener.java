/*
 * Unlock button of SmsLimitDialog: it dismisses the dialog and, when a number is known, opens an
 * SMS compose screen for that number with the body "YC" prefilled. For example, 12345 gives the
 * URI sms:12345. Sending is left to the user.
 */
package app.auth;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

final class SmsLimitUnlockListener implements View.OnClickListener {
    private SmsLimitDialog dialog;

    SmsLimitUnlockListener(SmsLimitDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        if (dialog.hasPhoneNumber) {
            Intent smsIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("sms:" + dialog.phoneNumber));
            smsIntent.putExtra("sms_body", "YC");
            dialog.context.startActivity(smsIntent);
        }
    }
}
