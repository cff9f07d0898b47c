/*
 * Handles the error dialog's single button: it dismisses the dialog, then finishes the dialog's
 * context when closeOnChoice is set and that context is not already finishing. The context must be
 * an Activity, because it is cast before the flag is checked.
 */
package app.auth;

import android.app.Activity;
import android.view.View;

final class ErrorDialogClickListener implements View.OnClickListener {
    private ErrorMessageDialog dialog;

    ErrorDialogClickListener(ErrorMessageDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        // 关闭对话框
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }

        // 检查是否需要关闭当前Activity
        if (!((Activity) dialog.context).isFinishing() && dialog.closeOnChoice) {
            ((Activity) dialog.context).finish();
        }
    }
}
