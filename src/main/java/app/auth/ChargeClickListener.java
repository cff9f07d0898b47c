package app.auth;

import android.content.Intent;
import android.view.View;

import com.cmcc.migupaysdk.activity.ChargeMiguMoneyActivity;
import com.cmcc.migupaysdk.activity.PayTypeActivity;

/**
 * "Charge" on the pay type screen when the migu money balance is short: opens the charge
 * screen; its result screen comes back here (entrance 5) with the migu money charged.
 */
public final class ChargeClickListener implements View.OnClickListener {
    private final PayTypeActivity activity;

    public ChargeClickListener(PayTypeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity, ChargeMiguMoneyActivity.class);
        intent.putExtra("passId", PayTypeActivity.getPassIdEncrypted(activity));
        intent.putExtra("entrance_type", 5);
        activity.startActivity(intent);
    }
}
