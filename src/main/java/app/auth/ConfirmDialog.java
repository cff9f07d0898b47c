package app.auth;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

/**
 * Shown on coming back from WeChat pay: the user confirms the pay is done, and the result is
 * queried from the pay server (confirmCallback). It is the only way out of the dialog.
 */
public final class ConfirmDialog extends Dialog {
    private final Context context;
    /** Set by the creator before show(). */
    QueryCallback confirmCallback;

    public ConfirmDialog(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        setContentView(SsoUtils.getLayoutId(context, "pay_dialog_confirm_wechatpay"));
        findViewById(SsoUtils.getIdResId(context, "btn_wechatpay_done")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (confirmCallback != null) {
                    confirmCallback.onConfirm();
                }
            }
        });
    }
}
