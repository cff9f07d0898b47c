package cn.zendarel.miguhui.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.zendarel.miguhui.R;

/**
 * The app's own dialog: a title, then a message or a content view, then up to two buttons. Made
 * with its Builder; a button shows only when its text is set.
 */
public class UserDefCustomDialog extends Dialog {

    public UserDefCustomDialog(Context context) {
        super(context);
    }

    public static class Builder {
        private final Context mContext;
        private String mTitle;
        private String mMessage;
        private View mContentView;
        private int mContentViewHeight = -1;
        private String mPositiveText;
        private String mNegativeText;
        private DialogInterface.OnClickListener mPositiveListener;
        private DialogInterface.OnClickListener mNegativeListener;
        private DialogInterface.OnClickListener mContentListener;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder setTitle(String title) {
            mTitle = title;
            return this;
        }

        public Builder setMessage(String message) {
            mMessage = message;
            return this;
        }

        public Builder setContentView(View v) {
            mContentView = v;
            return this;
        }

        /** The least height of the part between title and buttons, in pixels. */
        public Builder setContentViewHeight(int height) {
            mContentViewHeight = height;
            return this;
        }

        /** Called with the dialog when the content view is clicked. */
        public Builder setContentLitener(DialogInterface.OnClickListener listener) {
            mContentListener = listener;
            return this;
        }

        public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            mPositiveText = text;
            mPositiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            mNegativeText = text;
            mNegativeListener = listener;
            return this;
        }

        public UserDefCustomDialog create() {
            final UserDefCustomDialog dialog = new UserDefCustomDialog(mContext);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            View layout = LayoutInflater.from(mContext).inflate(R.layout.uif_custom_dialog_layout, null);

            TextView title = (TextView) layout.findViewById(R.id.title);
            if (TextUtils.isEmpty(mTitle)) {
                title.setVisibility(View.GONE);
            } else {
                title.setText(mTitle);
            }

            FrameLayout content = (FrameLayout) layout.findViewById(R.id.content);
            TextView message = (TextView) layout.findViewById(R.id.message);
            if (mContentView != null) {
                message.setVisibility(View.GONE);
                if (mContentView.getParent() instanceof ViewGroup) {
                    ((ViewGroup) mContentView.getParent()).removeView(mContentView);
                }
                content.addView(mContentView, new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                if (mContentListener != null) {
                    mContentView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mContentListener.onClick(dialog, DialogInterface.BUTTON_NEUTRAL);
                        }
                    });
                }
            } else if (!TextUtils.isEmpty(mMessage)) {
                message.setText(mMessage);
            } else {
                message.setVisibility(View.GONE);
            }
            if (mContentViewHeight > 0) {
                content.setMinimumHeight(mContentViewHeight);
            }

            setButton(dialog, (Button) layout.findViewById(R.id.positiveButton), mPositiveText,
                    mPositiveListener, DialogInterface.BUTTON_POSITIVE);
            setButton(dialog, (Button) layout.findViewById(R.id.negativeButton), mNegativeText,
                    mNegativeListener, DialogInterface.BUTTON_NEGATIVE);
            if (TextUtils.isEmpty(mPositiveText) && TextUtils.isEmpty(mNegativeText)) {
                layout.findViewById(R.id.buttons_layout).setVisibility(View.GONE);
            }
            dialog.setContentView(layout);
            return dialog;
        }

        /**
         * Without a listener the button just closes the dialog.
         */
        private static void setButton(final UserDefCustomDialog dialog, Button button, String text,
                                      final DialogInterface.OnClickListener listener, final int which) {
            if (TextUtils.isEmpty(text)) {
                button.setVisibility(View.GONE);
                return;
            }
            button.setText(text);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onClick(dialog, which);
                    } else {
                        dialog.dismiss();
                    }
                }
            });
        }
    }
}
