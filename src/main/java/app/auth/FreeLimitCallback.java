package app.auth;

import com.cmcc.migupaysdk.activity.PasswordManageStepTwoActivity;

/**
 * Answer of the password-free limit set with a first pay password: the password is set either way,
 * so step two goes on to the password management screen.
 */
public final class FreeLimitCallback implements ResultCallback {
    private PasswordManageStepTwoActivity activity;

    public FreeLimitCallback(PasswordManageStepTwoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess() {
        PasswordManageStepTwoActivity.goToPayPasswordManage(activity);
    }

    @Override
    public void onFailure() {
        PasswordManageStepTwoActivity.goToPayPasswordManage(activity);
    }
}
