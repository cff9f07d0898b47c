package app.auth;

import android.view.View;

import com.cmcc.migupaysdk.activity.PayTypeActivity;

/** The migu money row of the pay type screen: selects migu money as the pay type. */
public final class MiguMoneyPayClickListener implements View.OnClickListener {
    private final PayTypeActivity activity;

    public MiguMoneyPayClickListener(PayTypeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        PayTypeActivity.showMiguMoneyPayFor(activity);
    }
}
