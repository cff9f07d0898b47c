/*
 * Confirm-button handler for MessageDialog: it dismisses the dialog, then runs its callback if one
 * was given. The callback therefore fires only on this button, not on a back-key cancel.
 */
package app.auth;

import android.view.View;

final class MessageConfirmListener implements View.OnClickListener {
    private MessageDialog dialog;

    MessageConfirmListener(MessageDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        if (dialog.callback != null) {
            dialog.callback.callback();
        }
    }
}
