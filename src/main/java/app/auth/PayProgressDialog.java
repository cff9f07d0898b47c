package app.auth;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * Spinner of the pay SDK's requests, with the message of a string resource.
 */
public final class PayProgressDialog extends ProgressDialog {

    public PayProgressDialog(Context context) {
        super(context);
        setCancelable(false);
        setProgressStyle(ProgressDialog.STYLE_SPINNER);
    }

    public void setMessage(int messageId) {
        setMessage(getContext().getString(messageId));
    }

    public void showProgress(int messageId) {
        setMessage(getContext().getString(messageId));
        show();
    }

    public void dismissProgress() {
        if (isShowing()) {
            dismiss();
        }
    }
}
