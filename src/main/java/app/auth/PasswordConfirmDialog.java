/*
 * A centred, untitled dialog that asks for a password in a grid input and reports whether it was
 * verified. onCreate inflates the layout, wires the cancel button, focuses the input and attaches
 * a PasswordInputBridge. When the grid is full, the bridge starts a PasswordVerifier, and
 * VerifyResultCallback then sets confirmed, reports through the PayCallback and dismisses the
 * dialog on success. Fields such as passid, passwordView, context, callback and confirmed are not
 * private because those helper classes read or set them.
 */
package app.auth;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.cmcc.migupaysdk.customview.passwordview.GridPasswordView;

public final class PasswordConfirmDialog extends Dialog {

    /**
     * Sent to the verifier as the user id, which it encrypts before sending.
     */
    String passid;

    private TextView cancelButton;

    GridPasswordView passwordView;

    protected Context context;

    protected PayCallback callback;

    /**
     * Set by VerifyResultCallback just before each onConfirmResult call.
     */
    boolean confirmed = false;
    private View lineView;

    public PasswordConfirmDialog(Context context, String passid, PayCallback callback) {
        super(context);
        this.context = context;
        this.passid = passid;
        this.callback = callback;
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires requestWindowFeature to be called before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(SsoUtils.getLayoutId(context, "pay_dialog_confirm_password"));
        lineView = findViewById(SsoUtils.getIdResId(context, "dialog_confirm_password_line"));
        lineView.setBackgroundResource(SsoUtils.getColorId(context, "grey_line"));

        getWindow().setGravity(Gravity.CENTER);
        // Touching outside does not close the dialog, so cancelling is left to the cancel button's
        // listener.
        setCanceledOnTouchOutside(false);
        passwordView = (GridPasswordView)findViewById(SsoUtils.getIdResId(context, "password_view"));
        cancelButton = (TextView) findViewById(SsoUtils.getIdResId(context, "dialog_cancel"));
        cancelButton.setOnClickListener(new CancelClickListener(this));
        SsoUtils.requestPasswordFocus(passwordView);
        passwordView.setOnPasswordChangedListener(new PasswordInputBridge(this));
    }


}
