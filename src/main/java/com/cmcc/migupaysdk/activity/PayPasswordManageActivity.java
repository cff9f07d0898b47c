package com.cmcc.migupaysdk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import app.auth.SsoUtils;

/**
 * Pay password management, where setting a password ends: change the password
 * (ModifyPasswordStepOneActivity) or reset a forgotten one (ForgetPasswordStepOneActivity).
 */
public class PayPasswordManageActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(SsoUtils.getLayoutId(context, "pay_activity_password_set"));
        ((TextView) findViewById(SsoUtils.getIdResId(context, "tv_title_name")))
                .setText(SsoUtils.getStringId(context, "pay_password_manage_title"));
        findViewById(SsoUtils.getIdResId(context, "iv_title_back")).setOnClickListener(this);
        findViewById(SsoUtils.getIdResId(context, "tv_modify_password")).setOnClickListener(this);
        findViewById(SsoUtils.getIdResId(context, "tv_forget_password")).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        if (v.getId() == SsoUtils.getIdResId(context, "tv_modify_password")) {
            intent = new Intent(context, ModifyPasswordStepOneActivity.class);
        } else if (v.getId() == SsoUtils.getIdResId(context, "tv_forget_password")) {
            intent = new Intent(context, ForgetPasswordStepOneActivity.class);
        } else {
            finish();
            return;
        }
        intent.putExtra("passId", getIntent().getStringExtra("passId"));
        intent.putExtra("phoneNo", getIntent().getStringExtra("phoneNo"));
        startActivity(intent);
    }
}
