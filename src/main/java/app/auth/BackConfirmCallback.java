package app.auth;

import com.cmcc.migupaysdk.activity.PayTypeActivity;

/**
 * Answer to "give up this pay?" on the pay type screen: confirming reports the cancel to the
 * order screen and closes the pay screen; cancelling stays.
 */
public final class BackConfirmCallback implements PayConfirmDialog.Listener {
    private final PayTypeActivity activity;

    public BackConfirmCallback(PayTypeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onConfirm() {
        PayTypeActivity.sendCancelResultOf(activity);
    }

    @Override
    public void onCancel() {
    }
}
