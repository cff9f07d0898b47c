/*
 * Closes an ErrorDialog when its button is tapped, and does nothing if the dialog is absent or
 * already hidden.
 */
package app.auth;

import android.view.View;

/**
 * 错误提醒对话框点击处理类.
 */
final class ErrorDismissListener implements View.OnClickListener {
    private ErrorDialog dialog;

    ErrorDismissListener(ErrorDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

};
