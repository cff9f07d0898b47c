/*
 * Shows a success notice with two lines of text from string resources and a single main button.
 * The secondary button and divider are hidden, and the second message line is made visible in the
 * main text color. The public callback is not set here; a caller assigns it.
 * UpgradeSuccessListener runs the callback after the button closes the dialog.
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

import com.cmcc.migusso.sdk.common.ICallBack;

/**
 * 认证成功确认对话框.
 */
public final class UpgradeSuccessDialog extends Dialog {
    private Context context;
    public ICallBack callback;
    private TextView mainButton;
    private TextView secondaryButton;
    private TextView messageView;
    private View divider;
    private TextView secondaryMessageView;

    public UpgradeSuccessDialog(Context context) {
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

        setCanceledOnTouchOutside(false);
        // Unlike the other dialogs on this layout, this one cannot be closed with the back key.
        // The main button is the only way out, so the callback is not skipped by a cancel.
        setCancelable(false);
        setContentView(SsoUtils.getLayoutId(context, "sso_dialog_union"));

        mainButton = (TextView) findViewById(SsoUtils.getIdResId(context, "tv_main_choice"));
        secondaryButton = (TextView) findViewById(SsoUtils.getIdResId(context,
                "tv_secondary_choice"));
        divider = findViewById(SsoUtils.getIdResId(context, "view_vertical_divider"));
        messageView = (TextView) findViewById(SsoUtils.getIdResId(context,
                "tv_main_error_message"));
        secondaryMessageView = (TextView) findViewById(SsoUtils.getIdResId(context,
                "tv_secondary_error_message"));
        messageView.setText(SsoUtils.getStringId(context, "sso_str_upgrade_success_tip1"));
        secondaryMessageView.setText(SsoUtils.getStringId(context, "sso_str_upgrade_success_tip2"));
        secondaryMessageView.setVisibility(View.VISIBLE);
        secondaryMessageView
                .setTextColor(SsoUtils.getColorId(context, "sso_color_dialog_text_main"));
        secondaryButton.setVisibility(View.GONE);
        divider.setVisibility(View.GONE);
        mainButton.setOnClickListener(new UpgradeSuccessListener(this));
    }
}
