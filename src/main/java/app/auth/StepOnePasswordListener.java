package app.auth;

import android.content.Intent;

import com.cmcc.migupaysdk.activity.PasswordManageStepOneActivity;
import com.cmcc.migupaysdk.activity.PasswordManageStepTwoActivity;

/**
 * First entry of a new pay password: when all six digits are in, step two asks for them again.
 */
public final class StepOnePasswordListener implements PasswordInputListener {
    private PasswordManageStepOneActivity activity;

    public StepOnePasswordListener(PasswordManageStepOneActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPasswordComplete(String input) {
        Intent intent = new Intent(activity, PasswordManageStepTwoActivity.class);
        intent.putExtra("passId", PasswordManageStepOneActivity.getPassId(activity));
        intent.putExtra("psw", input);
        intent.putExtra("passwordManageType", PasswordManageStepOneActivity.getPasswordManageType(activity));
        intent.putExtra("phoneNo", activity.getIntent().getStringExtra("phoneNo"));
        activity.startActivityForResult(intent, 0);
    }

    @Override
    public void onPasswordCleared() {
    }
}
