/*
 * Runs the second screen of the pay-password flow, where the password is entered again. It reads
 * the type, the first-entry password psw and passId from the intent, sets title, tip and button
 * text for the type, and hands field changes to a StepTwoPasswordListener. Pressing the next
 * button posts a set-password request carrying passId and psw in the background, and
 * SetPasswordCallback3 receives the outcome. Static helpers let outside code read fields, show the
 * loading dialog, move on to the password-manage or modify screens, or send a free-limit request;
 * showLoading, its getter and onDestroy share the loadingDialog field.
 */
package com.cmcc.migupaysdk.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cmcc.migupaysdk.customview.passwordview.GridPasswordView;

import app.auth.FreeLimitCallback;
import app.auth.FreeLimitRequest;
import app.auth.HttpUtil;
import app.auth.PaySettingLoadingDialog;
import app.auth.LoadingDismissListener;
import app.auth.NetworkException;
import app.auth.SdkLog;
import app.auth.SetPasswordCallback3;
import app.auth.SetPasswordRequest;
import app.auth.SsoUtils;
import app.auth.StepTwoPasswordListener;

public class PasswordManageStepTwoActivity extends BaseActivity implements View.OnClickListener {

    private final Context context = this;
    private GridPasswordView gpvPasswordView;
    private TextView tvTitle;
    private TextView tvTip;
    private Button btnNext;
    private String passId;
    private String title;
    private String tip;
    private String btText;
    private int passwordManageType;// 密码类型
    private String psw;// 第一次输入的密码
    private PaySettingLoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(SsoUtils.getLayoutId(context, "pay_activity_password_manage"));
        tvTitle = (TextView) findViewById(SsoUtils.getIdResId(context, "tv_title_name"));
        tvTip = (TextView) findViewById(SsoUtils.getIdResId(context, "tv_tip"));
        btnNext = (Button) findViewById(SsoUtils.getIdResId(context, "bt_next"));
        gpvPasswordView = (GridPasswordView) findViewById(SsoUtils.getIdResId(context, "password_view"));
        passwordManageType = getIntent().getIntExtra("passwordManageType", 0);
        psw = getIntent().getStringExtra("psw");
        passId = getIntent().getStringExtra("passId");
        // The shared layout's button is made visible on this step; step one uses the same layout
        // but never touches it.
        btnNext.setVisibility(View.VISIBLE);
        switch (passwordManageType) {
        case 1:// 设置密码
            title = getString(SsoUtils.getStringId(context, "setpassword_title"));
            tip = getString(SsoUtils.getStringId(context, "migusdk_managepassword_step_two_tip"));
            // Type 1 labels the button with the next text, while types 2 and 3 use the confirm
            // text.
            btText = getString(SsoUtils.getStringId(context, "migusdk_next"));
            break;
        case 2:// 修改密码
            title = getString(SsoUtils.getStringId(context, "migusdk_modifypassword_title"));
            tip = getString(SsoUtils.getStringId(context, "migusdk_managepassword_step_two_tip"));
            btText = getString(SsoUtils.getStringId(context, "button_text_confirm"));
            break;
        case 3:// 重置密码
            title = getString(SsoUtils.getStringId(context, "migusdk_resetpassword_title"));
            tip = getString(SsoUtils.getStringId(context, "migusdk_managepassword_step_two_tip"));
            btText = getString(SsoUtils.getStringId(context, "button_text_confirm"));
            break;
        // With an unknown type, title, tip and button text all stay null and show as empty.
        default:
            SdkLog.errorTagged("entranceType", "error");
            break;
        }
        tvTitle.setText(title);
        tvTip.setText(tip);
        btnNext.setText(btText);
        ImageView backImageView = (ImageView) findViewById(SsoUtils.getIdResId(context, "iv_title_back"));
        backImageView.setOnClickListener(this);
        btnNext.setOnClickListener(this);
        gpvPasswordView.setOnPasswordChangedListener(new StepTwoPasswordListener(this));
    }

    @Override
    protected void onResume() {
        super.onResume();
        SsoUtils.requestPasswordFocus(gpvPasswordView);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == SsoUtils.getIdResId(context, "iv_title_back")) {
            finish();
        } else if (view.getId() == SsoUtils.getIdResId(context, "bt_next")) {
            // The request is built from passId and psw, the password carried over from step one.
            // It exposes url, request body, sign and handler, which the next lines wire together.
            SetPasswordRequest request = new SetPasswordRequest(this.context, passId, psw,
                    new SetPasswordCallback3(this));
            try {
                String url = request.url;
                // The body is posted as a single form field named xml holding the built XML. The
                // reply goes to request.handler rather than being returned here.
                String params = "xml=" + SsoUtils.buildRequestXml(request.request, request.sign);
                HttpUtil.requestInBackground(params, url, 1, request.handler);
            } catch (NetworkException e) {
                SdkLog.errorWithThrowable(e.getLocalizedMessage(), e);
            }
        }
    }

    public final void showLoading(boolean autoDismiss) {
        // Each call replaces the dialog held in the field, so only the latest one is dismissed in
        // onDestroy.
        loadingDialog = new PaySettingLoadingDialog(context, autoDismiss, true);
        loadingDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        loadingDialog.dismissListener = new LoadingDismissListener(this);
        loadingDialog.setCanceledOnTouchOutside(false);
        // Showing a dialog for a finishing activity can fail because its window is going away, so
        // show is skipped in that case.
        if (loadingDialog != null && !((Activity) context).isFinishing()) {
            loadingDialog.show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps a still-visible dialog from outliving the destroyed activity's
        // window.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /* 清除栈顶之上的页面后跳转，并关闭当前页面 */
    private void startAndFinish(Intent intent) {
        // setFlags replaces any earlier flags. With CLEAR_TOP plus SINGLE_TOP, an existing
        // instance of the target in the task is brought forward and receives onNewIntent instead
        // of being recreated, and the screens above it are closed.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
    }

    public static Context getContext(PasswordManageStepTwoActivity activity) {
        return activity.context;
    }

    public static String getPsw(PasswordManageStepTwoActivity activity) {
        return activity.psw;
    }

    public static Button getNextButton(PasswordManageStepTwoActivity activity) {
        return activity.btnNext;
    }

    public static int getPasswordManageType(PasswordManageStepTwoActivity activity) {
        return activity.passwordManageType;
    }

    public static PaySettingLoadingDialog getLoadingDialog(PasswordManageStepTwoActivity activity) {
        return activity.loadingDialog;
    }

    /**
     * passId and phoneNo are copied straight from this activity's launch intent. phoneNo is never
     * stored in a field, so it is null here if the launching screen did not supply it.
     */
    public static void goToPayPasswordManage(PasswordManageStepTwoActivity activity) {
        Intent intent = new Intent(activity.context, PayPasswordManageActivity.class);
        intent.putExtra("passId", activity.getIntent().getStringExtra("passId"));
        intent.putExtra("phoneNo", activity.getIntent().getStringExtra("phoneNo"));
        activity.startAndFinish(intent);
    }

    public static void goToModifyPasswordStepOne(PasswordManageStepTwoActivity activity) {
        Intent intent = new Intent(activity.context, ModifyPasswordStepOneActivity.class);
        intent.putExtra("passId", activity.getIntent().getStringExtra("passId"));
        intent.putExtra("phoneNo", activity.getIntent().getStringExtra("phoneNo"));
        activity.startAndFinish(intent);
    }

    public static void requestFreeLimit(PasswordManageStepTwoActivity activity) {
        // Sends a free-limit request for passId with the fixed arguments 500 and "1"; the reply
        // goes to a FreeLimitCallback built on this activity.
        new FreeLimitRequest(activity.context, activity.passId, 500, "1", new FreeLimitCallback(activity)).send();
    }

}
