/*
 * Wraps a Dialog that shows a message on the login waiting layout. The dialog is built once in the
 * constructor, with no dimming behind it. Its key listener consumes every key, so Back never
 * closes it, and when needCloseActivity is set Back finishes the activity given to the
 * constructor. show and dismiss catch and print any exception, so callers never see one.
 */
package elmero.uiframe.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import elmero.uiframe.R;
import elmero.util.Utils;

public class LoginProgressDialog {
    private Activity activity;
    private TextView messageView;
    private Dialog dialog;
    private boolean needCloseActivity;

    public LoginProgressDialog(Activity activity) {
        this.activity = activity;
        // The dialog belongs to whatever Utils.getRootActivity returns for the given activity, but
        // messages and Back handling use the given activity itself.
        dialog = new Dialog(Utils.getRootActivity(activity),R.style.MMDialog);
        LinearLayout layout = (LinearLayout) LayoutInflater.from(activity).inflate(
                R.layout.uif_login_waiting, null);
        LinearLayout.LayoutParams frameLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        dialog.setContentView(layout, frameLayoutParams);
        messageView = (TextView) layout.findViewById(R.id.message);
        dialog.getWindow().getAttributes().dimAmount = 0f;
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // This runs for both the press and the release of Back, and every other key is
                // swallowed too.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (needCloseActivity && LoginProgressDialog.this.activity != null) {
                        LoginProgressDialog.this.activity.finish();
                    }
                }
                return true;
            }
        });
    }

    /**
     * Only the dialog's owner activity changes; setText(int) and Back handling keep using the
     * constructor's activity.
     */
    public void setActivity(Activity activity) {
        dialog.setOwnerActivity(activity);
    }

    public void setNeedcloseActivity(boolean needcloseActivity){
        this.needCloseActivity = needcloseActivity;
    }

    public void setText(int resId) {
        setText(activity.getText(resId));
    }

    public void setText(CharSequence text) {
        messageView.setText(text);
    }

    public void dismiss() {
        try {
            // Dismissing only while showing skips the call when the dialog is already hidden.
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isShow() {
        return dialog.isShowing();
    }

    public void show() {

        try {
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
