package app.auth;

import android.view.View;

import com.cmcc.migupaysdk.activity.PhonePayActivity;

/** The phone pay screen's cancel button: leaves the screen (back only dismisses the loading). */
public final class PhonePayCancelClickListener implements View.OnClickListener {
    private final PhonePayActivity activity;

    public PhonePayCancelClickListener(PhonePayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
