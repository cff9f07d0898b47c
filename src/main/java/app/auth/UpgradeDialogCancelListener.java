package app.auth;

import android.view.View;

/**
 * The secondary choice of UpgradeDialog: closes the reminder without upgrading.
 */
final class UpgradeDialogCancelListener implements View.OnClickListener {
    private final UpgradeDialog dialog;

    UpgradeDialogCancelListener(UpgradeDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
