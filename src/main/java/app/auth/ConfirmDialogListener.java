package app.auth;

import com.cmcc.migupaysdk.activity.MiGuChargePayActivity;

/**
 * Answer to "give up this pay?" on the migu money charge screen: confirming closes the screen
 * with the charge unpaid; cancelling stays.
 */
public final class ConfirmDialogListener implements PayConfirmDialog.Listener {
    private final MiGuChargePayActivity activity;

    public ConfirmDialogListener(MiGuChargePayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onConfirm() {
        activity.finish();
    }

    @Override
    public void onCancel() {
    }
}
