package app.auth;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.Window;
import android.widget.TextView;

/**
 * Short tip shown over an SSO screen that closes itself after a couple of seconds.
 */
public final class CountdownDialog extends Dialog {
    private static final long SHOW_TIME = 2000L;

    public TextView messageView;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable closer = new Runnable() {
        @Override
        public void run() {
            if (isShowing()) {
                dismiss();
            }
        }
    };

    public CountdownDialog(Context context, String message) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        messageView = new TextView(context);
        messageView.setText(message);
        messageView.setTextColor(Color.WHITE);
        messageView.setGravity(Gravity.CENTER);
        messageView.setPadding(40, 24, 40, 24);
        messageView.setBackgroundColor(0xCC333333);
        setContentView(messageView);
        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    @Override
    public void show() {
        super.show();
        handler.removeCallbacks(closer);
        handler.postDelayed(closer, SHOW_TIME);
    }

    public void display() {
        show();
    }
}
