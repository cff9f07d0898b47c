/*
 * Centered, full-width dialog showing one message with a confirm button, reusing sso_dialog_union
 * with the secondary button and divider hidden. The back key can cancel it; outside taps cannot.
 * Only the constructor taking an ICallBack sets callback, which MessageConfirmListener runs after
 * dismissing. The other two constructors leave it null, so confirming just closes the dialog.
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

public final class MessageDialog extends Dialog {
    /**
     * Package-visible so MessageConfirmListener can reach it; null means the button only
     * dismisses.
     */
    ICallBack callback = null;
    private Context context;
    private String message;
    private TextView confirmView;
    private TextView secondaryChoiceView;
    private TextView messageView;
    private View dividerView;

    public MessageDialog(Context context, String message) {
        super(context);
        this.context = context;
        this.message = message;
    }

    /**
     * The byte only selects this overload and is not stored; the result matches the two-argument
     * constructor.
     */
    public MessageDialog(Context context, String message, byte ignored) {
        super(context);
        this.context = context;
        this.message = message;
    }

    public MessageDialog(Context context, String message, ICallBack callback) {
        super(context);
        this.context = context;
        this.message = message;
        this.callback = callback;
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
        setCanceledOnTouchOutside(false);
        // Cancelling with back bypasses MessageConfirmListener, so the callback does not run on
        // that path.
        setCancelable(true);
        messageView = (TextView) findViewById(SsoUtils.getIdResId(context, "tv_main_error_message"));
        messageView.setText(message);
        confirmView = (TextView) findViewById(SsoUtils.getIdResId(context, "tv_main_choice"));
        secondaryChoiceView = (TextView) findViewById(SsoUtils.getIdResId(context, "tv_secondary_choice"));
        secondaryChoiceView.setVisibility(View.GONE);
        dividerView = findViewById(SsoUtils.getIdResId(context, "view_vertical_divider"));
        dividerView.setVisibility(View.GONE);
        confirmView.setOnClickListener(new MessageConfirmListener(this));
    }
}
