package app.auth;

import com.cmcc.migupaysdk.activity.PayTypeActivity;

/**
 * The pay password grid of the pay type screen: a complete password is verified (the answer
 * goes to PasswordInputCallback); clearing it disables paying until a password is verified.
 */
public final class PasswordChangedListener implements PasswordInputListener {
    private final PayTypeActivity activity;

    public PasswordChangedListener(PayTypeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPasswordComplete(String input) {
        PayTypeActivity.setToken(activity, input);
        PayTypeActivity.queryOrder(activity);
    }

    @Override
    public void onPasswordCleared() {
        PayTypeActivity.setPayEnabled(activity, false);
        PayTypeActivity.getGoToPayButton(activity).setEnabled(false);
    }
}
