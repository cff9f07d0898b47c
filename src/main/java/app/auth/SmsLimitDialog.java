/*
 * Centered dialog telling the user that the current number has been restricted from receiving the
 * verification SMS. Without a phone number it shows a single OK button. With one, it shows cancel,
 * an unlock button and a hint to text "YC" to that number. SmsLimitCancelListener only closes it.
 * SmsLimitUnlockListener opens the SMS app with "YC" prefilled, but only when hasPhoneNumber is
 * set.
 */
package app.auth;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

public final class SmsLimitDialog extends Dialog {
    Context context;
    String phoneNumber;
    boolean hasPhoneNumber;
    private TextView errorMessageView;
    private TextView secondaryMessageView;
    private TextView secondaryChoiceView;
    private TextView mainChoiceView;
    private View dividerView;

    public SmsLimitDialog(Context context) {
        super(context);
        this.context = context;
        this.hasPhoneNumber = false;
    }

    public SmsLimitDialog(Context context, String phoneNumber) {
        super(context);
        this.context = context;
        this.phoneNumber = phoneNumber;
        // TextUtils.isEmpty is true for both null and "", so either behaves like the one-argument
        // constructor.
        this.hasPhoneNumber = !TextUtils.isEmpty(phoneNumber);
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(SsoUtils.getLayoutId(context, "sso_dialog_union"));
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.CENTER;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);
        setCanceledOnTouchOutside(false);
        setCancelable(true);
        errorMessageView = (TextView) findViewById(SsoUtils.getIdResId(context, "tv_main_error_message"));
        secondaryMessageView = (TextView) findViewById(SsoUtils.getIdResId(context, "tv_secondary_error_message"));
        secondaryChoiceView = (TextView) findViewById(SsoUtils.getIdResId(context, "tv_secondary_choice"));
        mainChoiceView = (TextView) findViewById(SsoUtils.getIdResId(context, "tv_main_choice"));
        dividerView = findViewById(SsoUtils.getIdResId(context, "view_vertical_divider"));
        errorMessageView.setText("获取验证码失败！当前号码已被限制接收咪咕短信。");
        // The secondary button takes the theme color in both layouts, whether it reads cancel or
        // OK.
        secondaryChoiceView.setTextColor(context.getResources().getColor(SsoUtils.getColorId(context, "sso_color_maintheme")));
        if (!hasPhoneNumber) {
            // The hidden main button still gets SmsLimitUnlockListener below; hidden views receive
            // no taps, and the listener also checks hasPhoneNumber.
            mainChoiceView.setVisibility(View.GONE);
            dividerView.setVisibility(View.GONE);
            secondaryChoiceView.setText("确定");
        } else {
            dividerView.setVisibility(View.VISIBLE);
            secondaryMessageView.setVisibility(View.VISIBLE);
            secondaryChoiceView.setText("取消");
            mainChoiceView.setText("解除限制");
            // With the number 12345, the hint reads: you can write an SMS "YC" and send it to
            // 12345 to lift the restriction.
            secondaryMessageView.setText(String.format("您可编辑短信\"YC\"发送至%s解除限制。", phoneNumber));
        }
        secondaryChoiceView.setOnClickListener(new SmsLimitCancelListener(this));
        mainChoiceView.setOnClickListener(new SmsLimitUnlockListener(this));
    }
}
