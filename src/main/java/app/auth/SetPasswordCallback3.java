package app.auth;

import android.widget.Toast;

import com.cmcc.migupaysdk.activity.PasswordManageStepTwoActivity;

/**
 * Answer of setting the pay password on step two: a first password (type 1) goes on to set the
 * password-free limit, a changed or reset one back to the password management screen.
 */
public final class SetPasswordCallback3 implements ResultCallback {
    private PasswordManageStepTwoActivity activity;

    public SetPasswordCallback3(PasswordManageStepTwoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess() {
        if (PasswordManageStepTwoActivity.getPasswordManageType(activity) == 1) {
            PasswordManageStepTwoActivity.requestFreeLimit(activity);
        } else {
            PasswordManageStepTwoActivity.goToPayPasswordManage(activity);
        }
    }

    @Override
    public void onFailure() {
        Toast.makeText(activity, SsoUtils.getStringId(activity, "set_fail"), Toast.LENGTH_SHORT).show();
    }
}
