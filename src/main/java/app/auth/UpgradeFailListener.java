package app.auth;

import android.view.View;

/**
 * The single button of the upgrade-failure tip: closes the tip.
 */
final class UpgradeFailListener implements View.OnClickListener {
    private final SuccessDialog dialog;

    UpgradeFailListener(SuccessDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
