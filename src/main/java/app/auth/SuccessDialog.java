/*
 * Shows a one-button notice built from the shared sso_dialog_union layout, with its message from
 * the sso_str_upgrade_failtip string resource. The secondary button and divider are hidden, and
 * the main button is wired to UpgradeFailListener.
 */
package app.auth;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

/**
 * 升级失败提示对话框.
 *
 */
public final class SuccessDialog extends Dialog {
    private Context context;
    private TextView mainButton;
    private TextView secondaryButton;
    private TextView messageView;
    private View divider;

    public SuccessDialog(Context context) {
        super(context);
        this.context = context;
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

        // The back key closes the dialog, but a touch outside it does not.
        setCanceledOnTouchOutside(false);
        setCancelable(true);

        setContentView(SsoUtils.getLayoutId(context, "sso_dialog_union"));
        mainButton = (TextView) findViewById(SsoUtils.getIdResId(context, "tv_main_choice"));
        messageView = (TextView) findViewById(SsoUtils.getIdResId(context,
                "tv_main_error_message"));
        secondaryButton = (TextView) findViewById(SsoUtils.getIdResId(context,
                "tv_secondary_choice"));
        divider = findViewById(SsoUtils.getIdResId(context, "view_vertical_divider"));
        messageView.setText(SsoUtils.getStringId(context, "sso_str_upgrade_failtip"));
        secondaryButton.setVisibility(View.GONE);
        divider.setVisibility(View.GONE);
        // The button's action is left to UpgradeFailListener. No text is set on the button, so it
        // shows the label defined in the layout.
        mainButton.setOnClickListener(new UpgradeFailListener(this));
    }
}
