package app.auth;

import android.view.MotionEvent;
import android.view.View;

import com.cmcc.migupaysdk.activity.SetNoPasswordPayActivity;

/**
 * Touching the password-free pay switch: once the pay password is confirmed, password-free pay is
 * turned off when it is on (type 2), or on with the screen's limit when it is off (type 1). The
 * switch itself only shows the pay server's answer.
 */
public final class SwitchTouchListener implements View.OnTouchListener {
    private final SetNoPasswordPayActivity activity;

    public SwitchTouchListener(SetNoPasswordPayActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            final String type = SetNoPasswordPayActivity.getLoading(activity) ? "2" : "1";
            PasswordConfirmDialog dialog = new PasswordConfirmDialog(activity,
                    SetNoPasswordPayActivity.getPassId(activity), new PayCallback() {
                        @Override
                        public void onConfirmResult(boolean confirmed) {
                            if (confirmed) {
                                SetNoPasswordPayActivity.startRequest(activity,
                                        SetNoPasswordPayActivity.getPassId(activity),
                                        SetNoPasswordPayActivity.getLimitAmount(activity), type);
                            }
                        }
                    });
            SetNoPasswordPayActivity.setDialog(activity, dialog);
            dialog.show();
        }
        return true;
    }
}
