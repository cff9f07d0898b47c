package com.cmcc.migupaysdk.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.cmcc.migupaysdk.customview.passwordview.GridPasswordView;

import app.auth.ModifyPasswordCallback;
import app.auth.PasswordInputListener;
import app.auth.PasswordVerifier;
import app.auth.SsoUtils;

/**
 * Changing the pay password, first step: the present password is checked (PasswordVerifier);
 * ModifyPasswordCallback then opens PasswordManageStepOneActivity for the new one.
 */
public class ModifyPasswordStepOneActivity extends BaseActivity implements View.OnClickListener {

    private GridPasswordView passwordInput;
    private String passId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(SsoUtils.getLayoutId(context, "pay_activity_password_manage"));
        passId = getIntent().getStringExtra("passId");
        ((TextView) findViewById(SsoUtils.getIdResId(context, "tv_title_name")))
                .setText(SsoUtils.getStringId(context, "migusdk_modifypassword_title"));
        ((TextView) findViewById(SsoUtils.getIdResId(context, "tv_tip")))
                .setText(SsoUtils.getStringId(context, "modify_passwordstepone_tip"));
        findViewById(SsoUtils.getIdResId(context, "iv_title_back")).setOnClickListener(this);
        passwordInput = (GridPasswordView) findViewById(SsoUtils.getIdResId(context, "password_view"));
        passwordInput.setOnPasswordChangedListener(new PasswordInputListener() {
            @Override
            public void onPasswordComplete(String input) {
                new PasswordVerifier(context, passId, input)
                        .verifyPassword(new ModifyPasswordCallback(ModifyPasswordStepOneActivity.this));
            }

            @Override
            public void onPasswordCleared() {
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        SsoUtils.requestPasswordFocus(passwordInput);
    }

    @Override
    public void onClick(View v) {
        finish();
    }

    public static Context getContext(ModifyPasswordStepOneActivity activity) {
        return activity.context;
    }

    public static GridPasswordView getPasswordInput(ModifyPasswordStepOneActivity activity) {
        return activity.passwordInput;
    }
}
