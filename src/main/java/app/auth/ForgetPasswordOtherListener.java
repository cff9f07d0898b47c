package app.auth;

import android.content.Intent;
import android.view.View;

import com.cmcc.migupaysdk.activity.ForgetPasswordStepOneActivity;
import com.cmcc.migupaysdk.activity.PayTypeActivity;

/**
 * Another account type's "forget password" on the pay type screen. The tree holds no reset screen
 * but the SMS one, so it opens that without a phone number; it comes back to the pay screen (entrance 2).
 */
public final class ForgetPasswordOtherListener implements View.OnClickListener {
    private final PayTypeActivity activity;

    public ForgetPasswordOtherListener(PayTypeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity, ForgetPasswordStepOneActivity.class);
        intent.putExtra("passId", PayTypeActivity.getPassIdEncrypted(activity));
        intent.putExtra("entrance_type", 2);
        activity.startActivity(intent);
    }
}
