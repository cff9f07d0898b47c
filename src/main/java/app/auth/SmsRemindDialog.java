/*
 * Confirmation dialog shown before a login SMS is sent, with confirm and cancel buttons and a
 * "never remind" checkbox. resultCallback gets true from RemindConfirmListener. It gets false from
 * the cancel button through RemindCancelListener, or from a back-key cancel through
 * SmsRemindCancelListener. If the box was checked at confirm, the "smsremind" flag is saved to
 * encrypted config. The static getSmsRemind reads that flag back, passing "" as the default.
 */
package app.auth;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.TextView;

import com.cmcc.migusso.sdk.common.BoolCallBack;

public final class SmsRemindDialog extends Dialog {
    /**
     * These package-visible fields are shared with the four listeners, which read the callback and
     * checkbox state and swap the drawables.
     */
    Context context;
    BoolCallBack resultCallback;
    CheckBox neverRemindCheckBox;
    /**
     * Starts false and changes only through RemindCheckedListener, so the saved flag follows the
     * box state at the moment of confirm.
     */
    boolean neverRemindChecked = false;
    Drawable checkedDrawable;
    Drawable uncheckedDrawable;
    int themeColor;
    private TextView mainChoiceView;
    private TextView secondaryChoiceView;
    private TextView smsMessageView;
    private TextView secondaryMessageView;

    public SmsRemindDialog(Context context, BoolCallBack resultCallback) {
        super(context);
        this.context = context;
        this.resultCallback = resultCallback;
        // The color and both checkbox images are resolved once here, and RemindCheckedListener
        // reuses them on every toggle.
        this.themeColor = this.context.getResources().getColor(SsoUtils.getColorId(this.context, "sso_color_maintheme"));
        this.checkedDrawable = this.context.getResources().getDrawable(SsoUtils.getDrawableId(this.context, "is_checked"));
        this.uncheckedDrawable = this.context.getResources().getDrawable(SsoUtils.getDrawableId(this.context, "bg_checkbox"));
    }

    public static String getSmsRemind(Context ctx) {
        return SsoUtils.getEncryptedConfig(ctx, "smsremind", "");
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(SsoUtils.getLayoutId(this.context, "sso_dialog_union"));
        this.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        Window window = this.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.CENTER;
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);
        this.setCanceledOnTouchOutside(false);
        this.setCancelable(true);
        this.smsMessageView = (TextView) this.findViewById(SsoUtils.getIdResId(this.context, "tv_main_error_message"));
        this.secondaryMessageView = (TextView) this.findViewById(SsoUtils.getIdResId(this.context, "tv_secondary_error_message"));
        this.neverRemindCheckBox = (CheckBox) this.findViewById(SsoUtils.getIdResId(this.context, "ckb_never_remind"));
        this.mainChoiceView = (TextView) this.findViewById(SsoUtils.getIdResId(this.context, "tv_main_choice"));
        this.secondaryChoiceView = (TextView) this.findViewById(SsoUtils.getIdResId(this.context, "tv_secondary_choice"));
        // setText with an int resolves a string resource, whose id getStringId looks up by name.
        this.smsMessageView.setText(SsoUtils.getStringId(this.context, "str_login_send_sms_confirm"));
        this.secondaryMessageView.setText(SsoUtils.getStringId(this.context, "str_login_sms_hint"));
        this.secondaryMessageView.setVisibility(View.VISIBLE);
        int sdkInt = Build.VERSION.SDK_INT;
        // On API 16 and below, 15 dp converted with the screen density is added to the checkbox's
        // left padding; at density 2.0 that adds 30 px.
        if (sdkInt <= 16) {
            float density = this.context.getResources().getDisplayMetrics().density;
            this.neverRemindCheckBox.setPadding(Math.round(15f * density) + this.neverRemindCheckBox.getPaddingLeft(), this.neverRemindCheckBox.getPaddingTop(), this.neverRemindCheckBox.getPaddingRight(), this.neverRemindCheckBox.getPaddingBottom());
        }

        this.neverRemindCheckBox.setVisibility(View.VISIBLE);
        this.neverRemindCheckBox.setOnCheckedChangeListener(new RemindCheckedListener(this));
        this.mainChoiceView.setOnClickListener(new RemindConfirmListener(this));
        this.secondaryChoiceView.setOnClickListener(new RemindCancelListener(this));
        // Only a cancel, such as the back key, goes through this listener; the buttons call
        // dismiss, which does not trigger it, so each path reports once.
        this.setOnCancelListener(new SmsRemindCancelListener(this));
    }
}
