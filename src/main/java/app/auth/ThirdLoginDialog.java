/*
 * Confirmation dialog with a message, a main button whose label is passed in, and a secondary
 * button. Each button closes the dialog and reports the choice to the BoolCallBack given at
 * construction. The main button passes true through ChoiceConfirmListener, and the secondary
 * button passes false through ChoiceCancelListener.
 */
package app.auth;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.cmcc.migusso.sdk.common.BoolCallBack;

/**
 * 带主次两个选项的确认对话框，选择结果通过回调返回.
 */
public final class ThirdLoginDialog extends Dialog {
    private Context context;
    private String message;
    private String buttonText;
    private TextView mainButton;
    private TextView secondaryButton;
    private TextView messageView;
    /**
     * Package-visible so the two listeners can read it; when it is null, choices are not reported.
     */
    BoolCallBack callback = null;

    public ThirdLoginDialog(Context context, String message, String buttonText,
            BoolCallBack callback) {
        super(context);
        this.context = context;
        this.message = message;
        this.buttonText = buttonText;
        this.callback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(SsoUtils.getLayoutId(context, "sso_dialog_union"));
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.gravity = Gravity.CENTER;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        dialogWindow.setAttributes(lp);

        // Cancelling with the back key closes the dialog without calling the callback, because
        // only the two button listeners invoke it.
        setCanceledOnTouchOutside(false);
        setCancelable(true);

        secondaryButton = (TextView) findViewById(SsoUtils.getIdResId(context,
                "tv_secondary_choice"));
        mainButton = (TextView) findViewById(SsoUtils.getIdResId(context, "tv_main_choice"));
        messageView = (TextView) findViewById(SsoUtils.getIdResId(context,
                "tv_main_error_message"));
        messageView.setText(message);
        // The secondary button keeps the label defined in the layout.
        mainButton.setText(buttonText);
        secondaryButton.setOnClickListener(new ChoiceCancelListener(this));
        mainButton.setOnClickListener(new ChoiceConfirmListener(this));
    }
}
