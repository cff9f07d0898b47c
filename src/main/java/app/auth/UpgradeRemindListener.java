/*
 * Handles the main button of UpgradeDialog. If the dialog is showing, it closes the dialog and
 * starts an activity from the dialog's context, chosen by upgradeType.
 */
package app.auth;

import android.content.Intent;
import android.view.View;

import com.cmcc.migusso.sdk.activity.AbcUserCheckActivity;
import com.cmcc.migusso.sdk.activity.UpgradeUserActivity;

/**
 * 提醒用户升级确认对话框点击处理类.
 */
final class UpgradeRemindListener implements View.OnClickListener {
    private UpgradeDialog dialog;

    UpgradeRemindListener(UpgradeDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // Nothing is started if the dialog was already hidden.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            Intent intent = new Intent();
            // Type "0" opens UpgradeUserActivity with only the user name. Type "1" or "2" opens
            // AbcUserCheckActivity with the user name, nick name and type. Any other value just
            // closes the dialog.
            if (dialog.upgradeType.equals("0")) {
                intent.setClass(dialog.context, UpgradeUserActivity.class);
                intent.putExtra("userName", dialog.userName);
                dialog.context.startActivity(intent);
            } else if (dialog.upgradeType.equals("1") || dialog.upgradeType.equals("2")) {
                intent.setClass(dialog.context, AbcUserCheckActivity.class);
                intent.putExtra("userName", dialog.userName);
                intent.putExtra("nickName", dialog.nickName);
                intent.putExtra("upgradeType", dialog.upgradeType);
                dialog.context.startActivity(intent);
            }
        }
    }

};
