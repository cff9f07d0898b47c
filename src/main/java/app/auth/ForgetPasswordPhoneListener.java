package app.auth;

import android.content.Intent;
import android.view.View;

import com.cmcc.migupaysdk.activity.ForgetPasswordStepOneActivity;
import com.cmcc.migupaysdk.activity.PayTypeActivity;

/**
 * A phone account's "forget password" on the pay type screen: the SMS reset, which comes back
 * to the pay screen (entrance 2).
 */
public final class ForgetPasswordPhoneListener implements View.OnClickListener {
    private final PayTypeActivity activity;

    public ForgetPasswordPhoneListener(PayTypeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity, ForgetPasswordStepOneActivity.class);
        intent.putExtra("passId", PayTypeActivity.getPassIdEncrypted(activity));
        intent.putExtra("phoneNo", PayTypeActivity.getAccount(activity));
        intent.putExtra("entrance_type", 2);
        activity.startActivity(intent);
    }
}
