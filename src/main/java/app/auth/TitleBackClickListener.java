package app.auth;

import android.view.View;

import com.cmcc.migupaysdk.activity.PayTypeActivity;

/** The pay type screen's title back arrow: asks before giving up the pay. */
public final class TitleBackClickListener implements View.OnClickListener {
    private final PayTypeActivity activity;

    public TitleBackClickListener(PayTypeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        PayTypeActivity.showBackConfirm(activity);
    }
}
