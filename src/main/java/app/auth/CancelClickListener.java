package app.auth;

import android.view.View;

/**
 * "Cancel" of the pay password dialog: closes it unconfirmed.
 */
final class CancelClickListener implements View.OnClickListener {
    private final PasswordConfirmDialog dialog;

    CancelClickListener(PasswordConfirmDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
