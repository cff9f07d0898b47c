package app.auth;

import android.content.Intent;

import com.cmcc.migupaysdk.activity.PasswordManageStepOneActivity;
import com.cmcc.migupaysdk.activity.PayTypeActivity;

/**
 * "No pay password yet" on the pay type screen: confirming opens the password setting
 * (type 1), which comes back to the pay screen (entrance 3); cancelling stays.
 */
public final class SetPasswordDialogListener implements PayConfirmDialog.Listener {
    private final PayTypeActivity activity;

    public SetPasswordDialogListener(PayTypeClickListener listener) {
        this.activity = listener.activity;
    }

    @Override
    public void onConfirm() {
        Intent intent = new Intent(activity, PasswordManageStepOneActivity.class);
        intent.putExtra("passwordManageType", 1);
        intent.putExtra("passId", PayTypeActivity.getPassIdEncrypted(activity));
        intent.putExtra("entrance_type", 3);
        activity.startActivity(intent);
    }

    @Override
    public void onCancel() {
    }
}
