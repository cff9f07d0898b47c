/*
 * Confirm button of SmsRemindDialog: after dismissing, it stores "smsremind" as "true" in
 * encrypted config if the box is checked, then reports true to resultCallback.
 */
package app.auth;

import android.view.View;

final class RemindConfirmListener implements View.OnClickListener {
    private SmsRemindDialog dialog;

    RemindConfirmListener(SmsRemindDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        // 对话框不为空 且 显示 -> 取消显示
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // An unchecked box writes nothing, so a value stored earlier stays as it is.
        if (dialog.neverRemindChecked) {
            SsoUtils.putEncryptedConfig(dialog.context, "smsremind", "true");
        }
        if (dialog.resultCallback != null) {
            dialog.resultCallback.callback(true);
        }
    }
}
