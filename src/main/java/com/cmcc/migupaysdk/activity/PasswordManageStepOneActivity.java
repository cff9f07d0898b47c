/*
 * Runs the first screen of a pay-password flow. It shows a grid password field and picks its title
 * and tip from the integer passwordManageType extra (1, 2 or 3), keeping passId from the intent
 * for later use. Each change to the field goes to a StepOnePasswordListener built around this
 * activity, and the public static getters let such outside code read the context, type, passId and
 * hint view. A result with request code 0 and result code 1 clears the field and shows a countdown
 * dialog with the inconsistent-password message; any other result only clears the field.
 */
package com.cmcc.migupaysdk.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cmcc.migupaysdk.customview.passwordview.GridPasswordView;

import app.auth.CountdownDialog;
import app.auth.SdkLog;
import app.auth.SsoUtils;
import app.auth.StepOnePasswordListener;

public class PasswordManageStepOneActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Set during construction, so it is non-null before onCreate runs and the getters can hand it
     * out at any time.
     */
    private final Context context = this;
    private GridPasswordView gpvPasswordView;
    private TextView tvTitle;
    private TextView tvTip;
    private TextView tvPasswordHint;
    private String passId;
    private String title;
    private String tip;
    private int passwordManageType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(SsoUtils.getLayoutId(context, "pay_activity_password_manage"));
        tvTitle = (TextView) findViewById(SsoUtils.getIdResId(context, "tv_title_name"));
        tvTip = (TextView) findViewById(SsoUtils.getIdResId(context, "tv_tip"));
        tvPasswordHint = (TextView) findViewById(SsoUtils.getIdResId(context, "tv_password_hint"));
        gpvPasswordView = (GridPasswordView) findViewById(SsoUtils.getIdResId(context, "password_view"));
        // A missing extra defaults to 0, which falls into the default branch of the switch below.
        passwordManageType = getIntent().getIntExtra("passwordManageType", 0);
        passId = getIntent().getStringExtra("passId");
        switch (passwordManageType) {
        case 1:// 设置密码
            title = getString(SsoUtils.getStringId(context, "setpassword_title"));
            tip = getString(SsoUtils.getStringId(context, "migusdk_setpassword_step_one_tip"));
            break;
        case 2:// 修改密码
            title = getString(SsoUtils.getStringId(context, "migusdk_modifypassword_title"));
            tip = getString(SsoUtils.getStringId(context, "migusdk_managepassword_step_one_tip"));
            break;
        case 3:// 重置密码
            title = getString(SsoUtils.getStringId(context, "migusdk_resetpassword_title"));
            tip = getString(SsoUtils.getStringId(context, "migusdk_managepassword_step_one_tip"));
            break;
        // Title and tip stay null here, and TextView.setText(null) shows empty text, so an unknown
        // type opens the screen with a blank title and tip.
        default:
            SdkLog.errorTagged("entranceType", "error");
            break;
        }
        tvTitle.setText(title);
        tvTip.setText(tip);
        ImageView backImageView = (ImageView) findViewById(SsoUtils.getIdResId(context, "iv_title_back"));
        backImageView.setOnClickListener(this);
        gpvPasswordView.setOnPasswordChangedListener(new StepOnePasswordListener(this));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the return from a screen started from here, so the grid
        // regains focus each time the screen shows.
        SsoUtils.requestPasswordFocus(gpvPasswordView);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both branches clear the grid, so coming back from any started screen starts entry over;
        // only request 0 with result 1 also shows the dialog.
        if (requestCode == 0 && resultCode == 1) {
            gpvPasswordView.clearPassword();
            new CountdownDialog(context, context.getString(SsoUtils.getStringId(context,
                    "migusdk_managepassword_inconsistent"))).display();
        } else {
            gpvPasswordView.clearPassword();
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == SsoUtils.getIdResId(context, "iv_title_back")) {
            finish();
        }
    }

    /**
     * Static accessors take the activity and read its private fields directly with no checks, so a
     * caller gets null for passId when the launching intent had no such extra.
     */
    public static Context getContext(PasswordManageStepOneActivity activity) {
        return activity.context;
    }

    public static int getPasswordManageType(PasswordManageStepOneActivity activity) {
        return activity.passwordManageType;
    }

    public static String getPassId(PasswordManageStepOneActivity activity) {
        return activity.passId;
    }

    public static TextView getPasswordHintView(PasswordManageStepOneActivity activity) {
        return activity.tvPasswordHint;
    }
}
