package app.auth;

import android.view.View;

import com.cmcc.migupaysdk.activity.MiGuChargePayResultActivity;

/**
 * Buttons of the charge result screen: after a success, confirm goes on to the page the charge
 * came from and "continue" charges again; after a failure, cancel goes on and retry charges again.
 */
public final class ChargeResultClickListener implements View.OnClickListener {
    public static final int NEXT_PAGE = 0;
    public static final int CHARGE_AGAIN = 1;

    private final MiGuChargePayResultActivity activity;
    private final int action;

    public ChargeResultClickListener(MiGuChargePayResultActivity activity, int action) {
        this.activity = activity;
        this.action = action;
    }

    @Override
    public void onClick(View v) {
        if (action == CHARGE_AGAIN) {
            MiGuChargePayResultActivity.openChargePage(activity);
        } else {
            MiGuChargePayResultActivity.openNextPage(activity);
        }
        activity.finish();
    }
}
