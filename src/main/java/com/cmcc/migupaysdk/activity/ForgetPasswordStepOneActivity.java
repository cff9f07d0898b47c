package com.cmcc.migupaysdk.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.cmcc.migupaysdk.bean.Constants;

import app.auth.CountdownHolder;
import app.auth.ForgetPasswordHandler;
import app.auth.HttpUtil;
import app.auth.KeyProvider;
import app.auth.LoadingDialog;
import app.auth.SsoUtils;
import app.auth.VerifyCodeWatcher;
import app.auth.VerifyRequest;

/**
 * First step of a forgotten pay password: an SMS code goes to the account's phone and is checked;
 * ForgetPasswordHandler then opens PasswordManageStepOneActivity to set a new password.
 */
public class ForgetPasswordStepOneActivity extends Activity implements View.OnClickListener {

    private Context context;
    private String phoneNo;
    private String nonce;
    private String nonceForSubmit;
    private String requestParams;
    private Button resendButton;
    private Button nextButton;
    private View clearView;
    private EditText codeInput;
    private LoadingDialog loadingDialog;
    private CountdownHolder countdownHolder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(SsoUtils.getLayoutId(context, "pay_activity_forget_password"));
        phoneNo = getIntent().getStringExtra("phoneNo");
        ((TextView) findViewById(SsoUtils.getIdResId(context, "tv_title_name")))
                .setText(SsoUtils.getStringId(context, "forget_passwordstepone_title"));
        ((TextView) findViewById(SsoUtils.getIdResId(context, "tv_phone"))).setText(phoneNo);
        findViewById(SsoUtils.getIdResId(context, "iv_title_back")).setOnClickListener(this);
        resendButton = (Button) findViewById(SsoUtils.getIdResId(context, "btn_send_code"));
        resendButton.setOnClickListener(this);
        nextButton = (Button) findViewById(SsoUtils.getIdResId(context, "btn_next"));
        nextButton.setOnClickListener(this);
        nextButton.setEnabled(false);
        clearView = findViewById(SsoUtils.getIdResId(context, "iv_clear"));
        clearView.setOnClickListener(this);
        clearView.setVisibility(View.GONE);
        codeInput = (EditText) findViewById(SsoUtils.getIdResId(context, "et_verify_code"));
        codeInput.addTextChangedListener(new VerifyCodeWatcher(this));
        loadingDialog = new LoadingDialog(context);
    }

    @Override
    public void onClick(View v) {
        if (v == resendButton) {
            nonce = SsoUtils.randomDigits(20);
            VerifyRequest request = new VerifyRequest();
            request.setDigestAlg("MD5");
            request.setNonce(nonce);
            request.setPhoneNo(phoneNo);
            request.setSign(SsoUtils.signParams(SsoUtils.beanToMap(request), KeyProvider.getKeyPart2()));
            loadingDialog.show();
            HttpUtil.requestInBackground("xml=" + SsoUtils.toXmlRequest(request),
                    SsoUtils.getUrlHost(context) + Constants.URL_SEND_SMS, 0, new ForgetPasswordHandler(this));
        } else if (v == nextButton) {
            nonceForSubmit = nonce;
            loadingDialog.show();
            HttpUtil.requestInBackground(requestParams, SsoUtils.getUrlHost(context) + Constants.URL_VALIDATE_SMS,
                    1, new ForgetPasswordHandler(this));
        } else if (v == clearView) {
            codeInput.setText("");
        } else {
            finish();
        }
    }

    public static TextView getResendView(ForgetPasswordStepOneActivity activity) {
        return activity.resendButton;
    }

    public static Button getResendButton(ForgetPasswordStepOneActivity activity) {
        return activity.resendButton;
    }

    public static Button getCountdownButton(ForgetPasswordStepOneActivity activity) {
        return activity.resendButton;
    }

    public static Button getNextButton(ForgetPasswordStepOneActivity activity) {
        return activity.nextButton;
    }

    public static Button getConfirmButton(ForgetPasswordStepOneActivity activity) {
        return activity.nextButton;
    }

    public static View getClearView(ForgetPasswordStepOneActivity activity) {
        return activity.clearView;
    }

    public static LoadingDialog getLoadingDialog(ForgetPasswordStepOneActivity activity) {
        return activity.loadingDialog;
    }

    public static String getNonce(ForgetPasswordStepOneActivity activity) {
        return activity.nonce;
    }

    public static void setNonce(ForgetPasswordStepOneActivity activity, String nonce) {
        activity.nonce = nonce;
    }

    public static String getNonceForSubmit(ForgetPasswordStepOneActivity activity) {
        return activity.nonceForSubmit;
    }

    public static String getPhoneNo(ForgetPasswordStepOneActivity activity) {
        return activity.phoneNo;
    }

    public static String getPhoneNumber(ForgetPasswordStepOneActivity activity) {
        return activity.phoneNo;
    }

    public static void setRequestParams(ForgetPasswordStepOneActivity activity, String requestParams) {
        activity.requestParams = requestParams;
    }

    public static CountdownHolder getCountdownHolder(ForgetPasswordStepOneActivity activity) {
        return activity.countdownHolder;
    }

    public static void setCountdownHolder(ForgetPasswordStepOneActivity activity, CountdownHolder holder) {
        activity.countdownHolder = holder;
    }
}
