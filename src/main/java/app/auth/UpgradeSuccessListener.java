/*
 * Handles the main button of UpgradeSuccessDialog. It closes the dialog if it is showing, then
 * runs the dialog's callback when one has been assigned.
 */
package app.auth;

import android.view.View;

/**
 * 认证成功确认对话框处理类.
 */
final class UpgradeSuccessListener implements View.OnClickListener {
    private UpgradeSuccessDialog dialog;

    UpgradeSuccessListener(UpgradeSuccessDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        if (dialog.callback != null) {
            dialog.callback.callback();
        }
    }
};
