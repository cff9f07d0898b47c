package app.auth;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.widget.ProgressBar;

/**
 * Spinner shown while a pay setting request runs. With autoDismiss it goes away by itself after a
 * short while; dismissListener hears when it goes.
 */
public final class PaySettingLoadingDialog extends Dialog {
    private static final long AUTO_DISMISS_MILLIS = 1500L;

    public DialogInterface.OnDismissListener dismissListener;

    private final boolean autoDismiss;

    public PaySettingLoadingDialog(Context context, boolean autoDismiss, boolean cancelable) {
        super(context);
        this.autoDismiss = autoDismiss;
        setCancelable(cancelable);
        setContentView(new ProgressBar(context));
    }

    @Override
    public void show() {
        super.show();
        if (autoDismiss) {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isShowing()) {
                        dismiss();
                    }
                }
            }, AUTO_DISMISS_MILLIS);
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        if (dismissListener != null) {
            dismissListener.onDismiss(this);
        }
    }
}
