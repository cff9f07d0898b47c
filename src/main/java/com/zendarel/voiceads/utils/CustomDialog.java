package com.zendarel.voiceads.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

/**
 * The ad SDK's own dialog on the app's layout "iflyad_diag_layout" (a title text iflyad_title and
 * the buttons iflyad_positive and iflyad_negative). A button calls its listener with
 * BUTTON_POSITIVE / BUTTON_NEGATIVE, then the dialog is dismissed.
 */
public class CustomDialog extends Dialog {
    public CustomDialog(Context context) {
        super(context);
    }

    public static class Builder {
        private final Context context;
        private String title;
        private String positiveText;
        private String negativeText;
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            this.positiveText = text;
            this.positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            this.negativeText = text;
            this.negativeListener = listener;
            return this;
        }

        public CustomDialog create() {
            final CustomDialog dialog = new CustomDialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(ResourceUtils.getIdentifier(context, "layout", "iflyad_diag_layout"));
            TextView titleView = (TextView) dialog.findViewById(ResourceUtils.getIdentifier(context, "id", "iflyad_title"));
            if (titleView != null) {
                titleView.setText(title);
            }
            bind(dialog, "iflyad_positive", positiveText, positiveListener, DialogInterface.BUTTON_POSITIVE);
            bind(dialog, "iflyad_negative", negativeText, negativeListener, DialogInterface.BUTTON_NEGATIVE);
            return dialog;
        }

        private void bind(final CustomDialog dialog, String id, String text,
                final DialogInterface.OnClickListener listener, final int which) {
            Button b = (Button) dialog.findViewById(ResourceUtils.getIdentifier(context, "id", id));
            if (b == null) {
                return;
            }
            if (text == null) {
                b.setVisibility(View.GONE);
                return;
            }
            b.setText(text);
            b.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onClick(dialog, which);
                    }
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            });
        }
    }
}
