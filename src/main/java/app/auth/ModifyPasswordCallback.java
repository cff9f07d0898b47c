/*
 * Reacts to the check of the current password in the first step of changing it. A correct password
 * opens the password management screen, passes on the user identifiers and closes this step. A
 * wrong password clears the input and shows a countdown dialog with a message.
 */
package app.auth;

import android.content.Intent;

import com.cmcc.migupaysdk.activity.ModifyPasswordStepOneActivity;
import com.cmcc.migupaysdk.activity.PasswordManageStepOneActivity;

/**
 * 修改密码界面，密码输入回调接口
 */
public final class ModifyPasswordCallback implements QueryCallback2 {

    /**
     * 修改密码界面
     */
    private ModifyPasswordStepOneActivity activity;

    public ModifyPasswordCallback(ModifyPasswordStepOneActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPasswordVerified() {
        Intent i = new Intent(ModifyPasswordStepOneActivity.getContext(activity), PasswordManageStepOneActivity.class);
        // The type 2 and entrance type 0 extras are fixed values for the next screen. passId and
        // phoneNo are copied from this screen's own intent, so each one is null there if it is
        // missing here.
        i.putExtra("passwordManageType", 2);
        i.putExtra("entrance_type", 0);
        i.putExtra("passId", activity.getIntent().getStringExtra("passId"));
        i.putExtra("phoneNo", activity.getIntent().getStringExtra("phoneNo"));
        activity.startActivity(i);
        activity.finish();
    }

    @Override
    public void onPasswordFailed(int errCode, String message) {
        ModifyPasswordStepOneActivity.getPasswordInput(activity).clearPassword();
        // Error 9102 shows a local hint string, and every other error shows the message passed in.
        if (errCode == 9102) {
            String text = ModifyPasswordStepOneActivity.getContext(activity).getString(
                    SsoUtils.getStringId(ModifyPasswordStepOneActivity.getContext(activity), "modify_passwordstepone_hint"));
            new CountdownDialog(ModifyPasswordStepOneActivity.getContext(activity), text).show();
        } else {
            new CountdownDialog(ModifyPasswordStepOneActivity.getContext(activity), message).show();
        }
    }

}
