package app.auth;

import android.view.View;

import com.cmcc.migupaysdk.activity.PayTypeActivity;

/** The info icon of the migu money row: shows the popup next to it. */
public final class ShowDialogClickListener implements View.OnClickListener {
    private final PayTypeActivity activity;

    public ShowDialogClickListener(PayTypeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        PayTypeActivity.showPopupAtView(activity, v);
    }
}
