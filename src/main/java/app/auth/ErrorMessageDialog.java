/*
 * Centered, full-width, non-cancelable dialog showing one error message with a single button. It
 * hides the secondary button and the divider of the shared sso_dialog_union layout. The
 * two-argument constructor makes the button also finish the host Activity. The three-argument
 * form, whose byte is ignored, only closes the dialog. ErrorDialogClickListener reads context and
 * closeOnChoice to make that choice.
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

public final class ErrorMessageDialog extends Dialog {
    /**
     * The click listener casts this to an Activity, so it must be one for the finish path to work.
     */
    Context context; // 设置成默认访问权限
    boolean closeOnChoice; // 用于ErrorDialogClickListener
    private TextView mainChoiceView;
    private TextView secondaryChoiceView;
    private TextView errorMessageView; // 错误信息
    private View dividerView;
    private String message;

    public ErrorMessageDialog(Context context, String message) {
        super(context);
        this.closeOnChoice = true;
        this.context = context;
        this.message = message;
    }

    /**
     * The byte only selects this overload; its value is never read.
     */
    public ErrorMessageDialog(Context context, String message, byte nothing) {
        super(context);
        this.closeOnChoice = false;
        this.context = context;
        this.message = message;
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(SsoUtils.getLayoutId(context, "sso_dialog_union"));
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.CENTER;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);
        // Neither back nor outside taps close it, so for the user the button is the only way out,
        // and the finish decision runs on that tap.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        secondaryChoiceView = (TextView) findViewById(SsoUtils.getIdResId(context, "tv_secondary_choice"));
        errorMessageView = (TextView) findViewById(SsoUtils.getIdResId(context, "tv_main_error_message"));
        mainChoiceView = (TextView) findViewById(SsoUtils.getIdResId(context, "tv_main_choice"));
        dividerView = findViewById(SsoUtils.getIdResId(context, "view_vertical_divider"));
        secondaryChoiceView.setVisibility(View.GONE);
        dividerView.setVisibility(View.GONE);
        errorMessageView.setText(message);
        mainChoiceView.setOnClickListener(new ErrorDialogClickListener(this));
    }
}
