package app.auth;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import com.cmcc.migupaysdk.customview.passwordview.GridPasswordView;

import java.util.TimerTask;

/**
 * Scheduled by SsoUtils.requestPasswordFocus once the password field has the focus: opens the soft
 * keyboard for it after the screen has settled.
 */
final class PasswordFocusTask extends TimerTask {
    private final GridPasswordView view;

    PasswordFocusTask(GridPasswordView view) {
        this.view = view;
    }

    @Override
    public void run() {
        view.post(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) view.getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.showSoftInput(view.getViewArr(), InputMethodManager.SHOW_IMPLICIT);
                }
            }
        });
    }
}
