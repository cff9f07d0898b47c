/*
 * Handles the main button of a ThirdLoginDialog. It closes the dialog if it is showing, then
 * reports true to the dialog's callback when one is set.
 */
package app.auth;

import android.view.View;

/**
 * 确认选择对话框点击确认处理类.
 */
final class ChoiceConfirmListener implements View.OnClickListener {
    private ThirdLoginDialog dialog;

    ChoiceConfirmListener(ThirdLoginDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        if (dialog.callback != null) {
            dialog.callback.callback(true);
        }
    }

};
