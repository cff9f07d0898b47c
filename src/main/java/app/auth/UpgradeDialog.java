/*
 * Asks the user to upgrade their account, with the message and the main button label taken from
 * string resources. The user name, nick name and upgrade type given at construction are stored
 * here for the main button's handler. That handler uses them to choose and start the next
 * activity.
 */
package app.auth;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

/**
 * 提醒用户升级确认对话框.
 */
public final class UpgradeDialog extends Dialog {
    /**
     * Package-visible for UpgradeRemindListener: upgradeType picks the next screen, and the names
     * are passed along as intent extras.
     */
    Context context;
    String userName;
    String nickName;
    String upgradeType;
    private TextView mainButton;
    private TextView secondaryButton;
    private TextView messageView;

    public UpgradeDialog(Context context, String userName, String nickName, String upgradeType) {
        super(context);
        this.context = context;
        this.userName = userName;
        this.nickName = nickName;
        this.upgradeType = upgradeType;
        // The upgrade type is logged at error level on every construction.
        SdkLog.errorTagged("type", "type is :" + this.upgradeType);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.gravity = Gravity.CENTER;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        dialogWindow.setAttributes(lp);

        // The back key closes the dialog without starting any activity, but a touch outside it
        // does not.
        setCanceledOnTouchOutside(false);
        setCancelable(true);

        setContentView(SsoUtils.getLayoutId(context, "sso_dialog_union"));
        secondaryButton = (TextView) findViewById(SsoUtils.getIdResId(context,
                "tv_secondary_choice"));
        mainButton = (TextView) findViewById(SsoUtils.getIdResId(context, "tv_main_choice"));
        messageView = (TextView) findViewById(SsoUtils.getIdResId(context,
                "tv_main_error_message"));
        messageView.setText(SsoUtils.getStringId(context, "sso_str_upgrade_remind_message"));
        mainButton.setText(SsoUtils.getStringId(context, "sso_str_upgrade_button_upgrade"));
        // The secondary choice goes to UpgradeDialogCancelListener and the main choice to
        // UpgradeRemindListener.
        secondaryButton.setOnClickListener(new UpgradeDialogCancelListener(this));
        mainButton.setOnClickListener(new UpgradeRemindListener(this));
    }
}
