package app.auth;

import android.content.DialogInterface;

import com.cmcc.migupaysdk.activity.PasswordManageStepTwoActivity;

/**
 * When step two's spinner goes, its submit button can be pressed again.
 */
public final class LoadingDismissListener implements DialogInterface.OnDismissListener {
    private PasswordManageStepTwoActivity activity;

    public LoadingDismissListener(PasswordManageStepTwoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        PasswordManageStepTwoActivity.getNextButton(activity).setEnabled(true);
    }
}
