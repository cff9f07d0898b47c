package app.auth;

import android.content.Intent;
import android.widget.Toast;

import com.cmcc.migupaysdk.activity.PasswordManageStepTwoActivity;
import com.cmcc.migupaysdk.activity.SetNoPasswordPayActivity;

/**
 * Answer of a password-free limit set. With a first pay password (step two): the password is set
 * either way, so step two goes on to the password management screen. On the password-free pay
 * screen: when set, the screen opens again to show the pay server's new setting; else it tells
 * the user.
 */
public final class FreeLimitCallback implements ResultCallback {
    private PasswordManageStepTwoActivity activity;
    private SetNoPasswordPayActivity noPasswordActivity;

    public FreeLimitCallback(PasswordManageStepTwoActivity activity) {
        this.activity = activity;
    }

    public FreeLimitCallback(SetNoPasswordPayActivity activity) {
        this.noPasswordActivity = activity;
    }

    @Override
    public void onSuccess() {
        if (noPasswordActivity != null) {
            SetNoPasswordPayActivity.setCompleted(noPasswordActivity, Boolean.TRUE);
            noPasswordActivity.startActivity(new Intent(noPasswordActivity, SetNoPasswordPayActivity.class)
                    .putExtra("passId", SetNoPasswordPayActivity.getPassId(noPasswordActivity)));
            noPasswordActivity.finish();
            return;
        }
        PasswordManageStepTwoActivity.goToPayPasswordManage(activity);
    }

    @Override
    public void onFailure() {
        if (noPasswordActivity != null) {
            Toast.makeText(noPasswordActivity, SsoUtils.getStringId(noPasswordActivity, "set_fail"),
                    Toast.LENGTH_SHORT).show();
            return;
        }
        PasswordManageStepTwoActivity.goToPayPasswordManage(activity);
    }
}
