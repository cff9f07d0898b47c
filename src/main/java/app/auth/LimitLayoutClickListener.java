package app.auth;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import com.cmcc.migupaysdk.activity.SetNoPasswordPayActivity;

/**
 * The limit row of the password-free pay screen: the user picks a limit (500, 1000, 5000, 10000
 * or unlimited) and, once the pay password is confirmed, it is set on the pay server.
 */
public final class LimitLayoutClickListener implements View.OnClickListener {
    private static final int[] AMOUNTS = {500, 1000, 5000, 10000, -1};
    private static final String[] NAMES = {"no_password_pay_amount_500", "no_password_pay_amount_1000",
            "no_password_pay_amount_5000", "no_password_pay_amount_10000", "no_password_pay_amount_unlimited"};

    private final SetNoPasswordPayActivity activity;

    public LimitLayoutClickListener(SetNoPasswordPayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        String[] labels = new String[NAMES.length];
        for (int i = 0; i < NAMES.length; i++) {
            labels[i] = activity.getString(SsoUtils.getStringId(activity, NAMES[i]));
        }
        new AlertDialog.Builder(activity).setItems(labels, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                final int amount = AMOUNTS[which];
                PasswordConfirmDialog dialog = new PasswordConfirmDialog(activity,
                        SetNoPasswordPayActivity.getPassId(activity), new PayCallback() {
                            @Override
                            public void onConfirmResult(boolean confirmed) {
                                if (confirmed) {
                                    SetNoPasswordPayActivity.startRequest(activity,
                                            SetNoPasswordPayActivity.getPassId(activity), amount, "1");
                                }
                            }
                        });
                SetNoPasswordPayActivity.setDialog(activity, dialog);
                dialog.show();
            }
        }).show();
    }
}
