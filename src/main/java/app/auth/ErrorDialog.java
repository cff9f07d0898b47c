/*
 * Shows a single-button error dialog whose message and button label are passed to the constructor.
 * The dialog is built from the shared sso_dialog_union layout in onCreate. That layout's secondary
 * button and vertical divider are hidden, so only the main button remains. Tapping that button
 * closes the dialog through ErrorDismissListener.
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
 * 错误提醒对话框.
 */
public final class ErrorDialog extends Dialog {
    private Context context;
    private String message;
    private String buttonText;
    private TextView mainButton;
    private TextView secondaryButton;
    private TextView messageView;
    private TextView secondaryMessageView;
    private View divider;

    public ErrorDialog(Context context, String message, String buttonText) {
        super(context);
        this.context = context;
        this.message = message;
        this.buttonText = buttonText;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(SsoUtils.getLayoutId(context, "sso_dialog_union"));
        // A transparent window background lets the layout draw its own shape; the window is then
        // centered and stretched to the full screen width.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.gravity = Gravity.CENTER;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        dialogWindow.setAttributes(lp);

        // The back key cancels the dialog, but a touch outside it does not.
        setCanceledOnTouchOutside(false);
        setCancelable(true);

        // Views are looked up by resource name through SsoUtils, so the layout must define each of
        // these ids.
        messageView = (TextView) findViewById(SsoUtils.getIdResId(context,
                "tv_main_error_message"));
        secondaryMessageView = (TextView) findViewById(SsoUtils.getIdResId(context,
                "tv_secondary_error_message"));
        secondaryButton = (TextView) findViewById(
                SsoUtils.getIdResId(context, "tv_secondary_choice"));
        divider = findViewById(SsoUtils.getIdResId(context, "view_vertical_divider"));
        mainButton = (TextView) findViewById(SsoUtils.getIdResId(context, "tv_main_choice"));
        secondaryButton.setVisibility(View.GONE);
        divider.setVisibility(View.GONE);

        if (messageView != null && (mainButton != null || secondaryMessageView != null)) {
            mainButton.setText(buttonText);
            messageView.setText(message);
        }
        mainButton.setOnClickListener(new ErrorDismissListener(this));
    }
}
