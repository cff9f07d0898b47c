package app.auth;

import com.cmcc.migupaysdk.activity.PasswordManageStepTwoActivity;

/**
 * Second entry of a new pay password: the same six digits as step one let it be submitted; others
 * go back to step one (result 1), which says they did not match.
 */
public final class StepTwoPasswordListener implements PasswordInputListener {
    private PasswordManageStepTwoActivity activity;

    public StepTwoPasswordListener(PasswordManageStepTwoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPasswordComplete(String input) {
        if (input.equals(PasswordManageStepTwoActivity.getPsw(activity))) {
            PasswordManageStepTwoActivity.getNextButton(activity).setEnabled(true);
        } else {
            activity.setResult(1);
            activity.finish();
        }
    }

    @Override
    public void onPasswordCleared() {
        PasswordManageStepTwoActivity.getNextButton(activity).setEnabled(false);
    }
}
