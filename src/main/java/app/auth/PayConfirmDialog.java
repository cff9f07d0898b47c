package app.auth;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

/**
 * The pay screens' two-button dialog (give up the pay, set a password first): an upper and a
 * lower title, a confirm and a cancel button. Either button closes it and tells the listener.
 * Texts are set after show().
 */
public final class PayConfirmDialog extends Dialog implements View.OnClickListener {

    /** What the pay screen does with the user's answer. */
    public interface Listener {
        void onConfirm();

        void onCancel();
    }

    private final Context context;
    private final Listener listener;
    private TextView titleUp;
    private TextView titleDown;
    private TextView confirmButton;
    private TextView cancelButton;

    public PayConfirmDialog(Context context, Listener listener) {
        super(context);
        this.context = context;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(SsoUtils.getLayoutId(context, "pay_dialog_choose"));
        titleUp = (TextView) findViewById(SsoUtils.getIdResId(context, "tv_title_up"));
        titleDown = (TextView) findViewById(SsoUtils.getIdResId(context, "tv_title_down"));
        confirmButton = (TextView) findViewById(SsoUtils.getIdResId(context, "btn_confirm"));
        cancelButton = (TextView) findViewById(SsoUtils.getIdResId(context, "btn_cancel"));
        confirmButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    public void setConfirmText(int resId) {
        confirmButton.setText(resId);
    }

    public void setCancelText(int resId) {
        cancelButton.setText(resId);
    }

    public void setTitleUp(int resId) {
        titleUp.setText(resId);
    }

    public void setTitleDown(int resId) {
        titleDown.setText(resId);
    }

    @Override
    public void onClick(View v) {
        dismiss();
        if (listener == null) {
            return;
        }
        if (v == confirmButton) {
            listener.onConfirm();
        } else {
            listener.onCancel();
        }
    }
}
