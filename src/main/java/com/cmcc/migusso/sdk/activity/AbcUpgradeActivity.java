/*
 * Drives an account upgrade screen. The user requests an SMS code for the phone passed in the
 * intent, enters it (plus a new password when NEEDSETPWD is true), and submits an upgrade request
 * through MiguAuthApi; a password login can then fetch a token. JSON results reach the static
 * handle* methods and handleAsyncResult, which post UpgradeHandler messages: 19 for an SMS code
 * failure, 20 or 21 for upgrade failure or success, 22 for a login failure and 23 for a successful
 * login result. Every check treats resultCode 102000 as success. Private fields are exposed
 * through static accessors that take the activity as their first argument.
 */
package com.cmcc.migusso.sdk.activity;

import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cmcc.migusso.sdk.auth.MiguAuthApi;
import com.cmcc.migusso.sdk.auth.MiguAuthFactory;
import com.cmcc.migusso.sdk.common.BoolCallBack;
import com.cmcc.migusso.sdk.common.TokenProcess;
import com.cmcc.migusso.sdk.view.CircleButton;
import com.cmcc.migusso.sdk.view.ClearEditText;
import com.cmcc.migusso.sdk.view.PasswordEditText;
import com.cmcc.migusso.sdk.view.TitleBar;

import java.util.Timer;

import app.auth.MessageDialog;
import app.auth.SdkConfig;
import app.auth.SdkLog;
import app.auth.SmsLimitDialog;
import app.auth.SsoUtils;
import app.auth.StringUtils;
import app.auth.TokenParseThread;
import app.auth.UpgradeCloseListener;
import app.auth.UpgradeCountdownTask;
import app.auth.UpgradeHandler;
import app.auth.UpgradeTokenListener;

import org.json.JSONObject;

/**
 * The activity is itself the TextWatcher for both input fields; only afterTextChanged does any
 * work.
 */
public final class AbcUpgradeActivity extends SsoBaseActivity implements
        TextWatcher {
    private TitleBar titleBar;
    private ClearEditText smsCodeEdit;
    private TextView phoneText;
    private PasswordEditText newPwdEdit;
    private LinearLayout needSetPwdLayout;
    private CircleButton getSmsButton;
    private CircleButton confirmButton;

    private  MiguAuthApi authApi;
    private String abcAccount;
    private String targetPhone;
    private String smsCode;
    private String password;
    private boolean needSetPwd;
    private String upgradeType;
    private String nickName;
    private BoolCallBack callBack;
    private TokenProcess tokenProcess;

    private  MessageDialog messageDialog;
    private  SmsLimitDialog smsLimitDialog;
    private Timer countdownTimer;
    /**
     * Countdown length in one-second ticks. Because countdown starts equal to it, that equality
     * marks the idle state in which afterTextChanged enables the SMS button.
     */
    private int maxCountdown = 60;
    private int countdown = maxCountdown;

    /**
     * The handler and listeners are created at field initialization, so they exist before onCreate
     * runs. The three listeners differ only by mode: MODE_UPGRADE for the upgrade request, 0 for
     * the SMS code request and MODE_LOGIN for the password login.
     */
    private UpgradeHandler handler = new UpgradeHandler(this);
    private UpgradeTokenListener upgradeCallBack = new UpgradeTokenListener(this, UpgradeTokenListener.MODE_UPGRADE);
    private UpgradeTokenListener smsCodeCallBack = new UpgradeTokenListener(this, 0);
    private UpgradeTokenListener tokenCallBack = new UpgradeTokenListener(this, UpgradeTokenListener.MODE_LOGIN);

    /**
     * This and the other setters return the value they store, so a caller can assign and use it in
     * one expression.
     */
    public static int setCountdown(AbcUpgradeActivity activity, int countdown) {
        activity.countdown = countdown;
        return countdown;
    }

    public static CircleButton getGetSmsButton(AbcUpgradeActivity activity) {
        return activity.getSmsButton;
    }

    public static MessageDialog setProgressDialog(AbcUpgradeActivity activity, MessageDialog dialog) {
        activity.messageDialog = dialog;
        return dialog;
    }

    public static SmsLimitDialog setTipDialog(AbcUpgradeActivity activity, SmsLimitDialog dialog) {
        activity.smsLimitDialog = dialog;
        return dialog;
    }

    // 处理获取短信验证码的结果，成功后开始倒计时
    public static void handleSmsCodeResult(AbcUpgradeActivity activity, JSONObject jobj) {
        if (jobj == null) {
            if (activity.handler != null) {
                activity.handler.obtainMessage(19, "获取短信验证码失败").sendToTarget();
            }
        } else {
            // A missing resultCode reads as -1 and counts as failure. For 103510 the message
            // carries the response's smsCode field instead of resultString; arg1 holds the code in
            // both cases.
            int resultCode = jobj.optInt("resultCode", -1);
            if (resultCode != 102000 && activity.handler != null) {
                if (resultCode == 103510) {
                    activity.handler.obtainMessage(19, resultCode, 0, jobj.optString("smsCode")).sendToTarget();
                } else {
                    activity.handler.obtainMessage(19, resultCode, 0, jobj.optString("resultString")).sendToTarget();
                }
            } else {
                // Daemon Timer, so it does not keep the process alive. The task fires at once and
                // then every 1000 ms, and onDestroy cancels it.
                activity.countdownTimer = new Timer(true);
                activity.countdownTimer.schedule(new UpgradeCountdownTask(activity), 0L, 1000L);
            }
        }
    }

    public static int getCountdown(AbcUpgradeActivity activity) {
        return activity.countdown;
    }

    // 处理升级结果
    public static void handleUpgradeResult(AbcUpgradeActivity activity, JSONObject jobj) {
        // A null result or a resultCode other than 102000 counts as failure (message 20). Only
        // success posts message 21.
        if (jobj == null) {
            if (activity.handler != null) {
                activity.handler.obtainMessage(20, "升级失败").sendToTarget();
            }
        } else {
            // A missing resultCode defaults to -1, which is not 102000, so it is reported as a
            // failure with arg1 set to -1.
            int resultCode = jobj.optInt("resultCode", -1);
            if (activity.handler != null) {
                if (resultCode != 102000) {
                    activity.handler.obtainMessage(20, resultCode, 0, jobj.optString("resultString")).sendToTarget();
                } else {
                    activity.handler.obtainMessage(21).sendToTarget();
                }
            }
        }
    }

    public static int decrementCountdown(AbcUpgradeActivity activity) {
        // Post-decrement: returns the value before the step. For example, with countdown at 60 it
        // returns 60 and leaves 59.
        return activity.countdown--;
    }

    // 处理获取token的结果，成功后解析token
    public static void handleTokenResult(AbcUpgradeActivity activity, JSONObject jobj) {
        if (jobj == null) {
            if (activity.handler != null) {
                activity.handler.obtainMessage(22, "登录失败").sendToTarget();
            }
        } else {
            SdkLog.debugTagged("AbcUpgradeActivity", "resultCode : " + jobj.optInt("resultCode", -1));
            // Success needs both resultCode 102000 and a non-empty token. Each failure posts
            // message 22 with text saying which check failed.
            if (jobj.optInt("resultCode", -1) != 102000) {
                if (activity.handler != null) {
                    activity.handler.obtainMessage(22, jobj.optString("resultString")).sendToTarget();
                }
            } else {
                String token = jobj.optString("token", null);
                if (TextUtils.isEmpty(token)) {
                    if (activity.handler != null) {
                        activity.handler.obtainMessage(22, "token is null").sendToTarget();
                    }
                } else {
                    // Token parsing runs on a new thread rather than on the caller's thread.
                    new TokenParseThread(activity, token).start();
                }
            }
        }
    }

    public static Timer getCountdownTimer(AbcUpgradeActivity activity) {
        return activity.countdownTimer;
    }

    /**
     * Always returns null. It only drops the reference and does not cancel the Timer.
     */
    public static Timer clearCountdownTimer(AbcUpgradeActivity activity) {
        activity.countdownTimer = null;
        return null;
    }

    public static int getMaxCountdown(AbcUpgradeActivity activity) {
        return activity.maxCountdown;
    }

    public static SmsLimitDialog getTipDialog(AbcUpgradeActivity activity) {
        return activity.smsLimitDialog;
    }

    public static MessageDialog getProgressDialog(AbcUpgradeActivity activity) {
        return activity.messageDialog;
    }

    public static BoolCallBack getCallBack(AbcUpgradeActivity activity) {
        return activity.callBack;
    }

    public static boolean isNeedSetPwd(AbcUpgradeActivity activity) {
        return activity.needSetPwd;
    }

    // 使用新密码登录获取token
    public static void loginByPassword(AbcUpgradeActivity activity) {
        // A non-empty password is required. authApi is null after onDestroy, and in that case
        // nothing is sent.
        if (TextUtils.isEmpty(activity.password)) {
            activity.showTip("请输入密码");
        } else if (activity.authApi == null) {
            SdkLog.warnTagged("AbcUpgradeActivity",
                    "mAuthnHelper  is null");
        } else {
            activity.showLoadingDefault();
            // Logs in with condition type 4 using the target phone and the new password; the reply
            // goes to tokenCallBack.
            activity.authApi.getAccessTokenByCondition(activity.appId, activity.appKey, 4, activity.targetPhone, activity.password, activity.tokenCallBack);
        }
    }

    public static UpgradeHandler getHandler(AbcUpgradeActivity activity) {
        return activity.handler;
    }

    public static TokenProcess getTokenProcess(AbcUpgradeActivity activity) {
        return activity.tokenProcess;
    }

    @Override
    protected final void initData() {
        // appId and appKey are inherited fields filled from the SDK configuration. Every other
        // value comes from intent extras, apart from the callback and token processor.
        appId = SdkConfig.getInstance().appId;
        appKey = SdkConfig.getInstance().appSecret;
        authApi = MiguAuthFactory.createMiguApi(this);
        abcAccount = getIntent().getStringExtra("ABC_ACCOUNT");
        targetPhone = getIntent().getStringExtra("TARGET_PHONE");
        // A missing NEEDSETPWD extra defaults to true, so the password section is shown and
        // required.
        needSetPwd = getIntent().getBooleanExtra("NEEDSETPWD", true);
        upgradeType = getIntent().getStringExtra("upgradeType");
        nickName = getIntent().getStringExtra("nickName");
        callBack = SdkConfig.getInstance().smsCallBack;
        tokenProcess = SdkConfig.getInstance().tokenProcess;
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(SsoUtils.getLayoutId(this, "sso_activity_abc_upgrade"));
        titleBar = (TitleBar) findViewById(SsoUtils.getIdResId(AbcUpgradeActivity.this, "sso_upgrade_title_bar"));
        smsCodeEdit = (ClearEditText) findViewById(SsoUtils.getIdResId(AbcUpgradeActivity.this, "cet_abc_ug_smscode"));
        phoneText = (TextView) findViewById(SsoUtils.getIdResId(AbcUpgradeActivity.this, "tv_abc_phone"));
        getSmsButton = (CircleButton) findViewById(SsoUtils.getIdResId(AbcUpgradeActivity.this, "cb_abc_ug_getsms"));
        confirmButton = (CircleButton) findViewById(SsoUtils.getIdResId(AbcUpgradeActivity.this,"cb_abc_ug_ok"));
        newPwdEdit = (PasswordEditText) findViewById(SsoUtils.getIdResId(AbcUpgradeActivity.this,"pet_abc_upgrade_newpwd"));
        needSetPwdLayout = (LinearLayout) findViewById(SsoUtils.getIdResId(AbcUpgradeActivity.this,"llt_abc_upgrade_need_set_pwd"));
        // The confirm button starts disabled and is enabled only by afterTextChanged once the
        // required fields are filled.
        confirmButton.setEnabled(false);
        if (!TextUtils.isEmpty(targetPhone)) {
            phoneText.setText(targetPhone);
        }
        if (needSetPwd) {
            needSetPwdLayout.setVisibility(View.VISIBLE);
        } else {
            needSetPwdLayout.setVisibility(View.GONE);
        }
        titleBar.setOnBackClickListener(new UpgradeCloseListener(this));
        // Both fields share this activity as their watcher, so a change in either one re-evaluates
        // both buttons.
        smsCodeEdit.addTextChangedListener(this);
        newPwdEdit.addTextChangedListener(this);

        getSmsButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }

    @Override
    public final void onClick(View view) {
        if (view.getId() == SsoUtils.getIdResId(this, "cb_abc_ug_getsms")) {
            // 获取验证码
            if (SsoUtils.isRapidClick()) {
                return;
            }
            // Rapid repeat taps were already ignored above. No request is made unless targetPhone
            // passes StringUtils.isPhoneNumber.
            if (!StringUtils.isPhoneNumber(targetPhone)) {
                SdkLog.warnTagged("AbcUpgradeActivity",
                        "phone num is not valid");
                return;
            }
            if (authApi == null) {
                SdkLog.warnTagged("AbcUpgradeActivity",
                        "mAuthnHelper  is null");
            } else {
                // The reply goes to smsCodeCallBack; the countdown is not started here.
                authApi.getSmsCode(appId, appKey, targetPhone, "8", smsCodeCallBack);
            }
        } else if (view.getId() == SsoUtils.getIdResId(this, "cb_abc_ug_ok")) {
            // Both fields are read at click time. When needSetPwd is false the password may be
            // empty, and it is passed on as is.
            smsCode = smsCodeEdit.getText().toString();
            password = newPwdEdit.getText().toString();
            if (!StringUtils.isPhoneNumber(targetPhone)) {
                SdkLog.warnTagged("AbcUpgradeActivity",
                        "phone num is not valid");
                return;
            }
            // The SMS code needs at least six characters. Shorter input shows a tip and moves
            // focus back to the code field.
            if (TextUtils.isEmpty(smsCode) || smsCode.length() < 6) {
                showTip("短信验证码输入有误");
                if (getSmsButton != null) {
                    smsCodeEdit.requestFocus();
                }
                return;
            }
            if (authApi == null) {
                SdkLog.warnTagged("AbcUpgradeActivity",
                        "mAuthnHelper  is null");
            } else {
                showLoadingDefault();
                // The request carries the original account, target phone, SMS code, password,
                // upgrade type and nick name; the reply goes to upgradeCallBack.
                authApi.doAbcAccountUpgrade(appId, appKey,abcAccount, targetPhone, smsCode, password, upgradeType, nickName, upgradeCallBack);
            }
        }
    }

    @Override
    public final void afterTextChanged(Editable s) {
        boolean isSmsCodeOK = !TextUtils.isEmpty(smsCodeEdit.getText());
        boolean isPasswordOK = !TextUtils.isEmpty(newPwdEdit.getText());
        // The SMS button is enabled only while countdown equals maxCountdown, e.g. 60 before any
        // request. Once countdown has moved below that value, each text change keeps the button
        // disabled.
        if (countdown == maxCountdown) {
            getSmsButton.setEnabled(true);
        } else {
            getSmsButton.setEnabled(false);
        }
        // When a password is required, both fields must be non-empty; otherwise the SMS code alone
        // decides.
        if(needSetPwd){
            if(isSmsCodeOK && isPasswordOK){
                confirmButton.setEnabled(true);
            }else{
                confirmButton.setEnabled(false);
            }
        }else{
            if(isSmsCodeOK){
                confirmButton.setEnabled(true);
            }else{
                confirmButton.setEnabled(false);
            }
        }

    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count,
            int after) {

    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before,
            int count) {

    }

    @Override
    public final void handleAsyncResult(JSONObject jobj) {
        // A null result posts login failure 22. Otherwise the result flag chooses between 23 and
        // 22, and tokenProcess.afterLogin receives the JSON in both cases.
        if (jobj == null) {
            if (handler != null)
                handler.obtainMessage(22, "登录出错")
                        .sendToTarget();
        } else {
            SdkLog.debugTagged("AbcUpgradeActivity handleAsyncResult",
                    jobj.toString());
            boolean result = jobj.optBoolean("result");
            int error = jobj.optInt("errorCode");
            String ert = jobj.optString("errorString");
            if (result) {
                if (handler != null) {
                    handler.sendEmptyMessage(23);
                }
                tokenProcess.afterLogin(jobj);
            } else {
                Message msg = Message.obtain();
                msg.what = 22;
                // errorString becomes the message text when present; otherwise a generic login
                // failure text is used.
                if (!TextUtils.isEmpty(ert)) {
                    msg.obj = new String(ert);
                } else {
                    msg.obj = new String("登录失败");
                }
                if (handler != null) {
                    handler.sendMessage(msg);
                }
                tokenProcess.afterLogin(jobj);
            }
        }
    }

    @Override
    protected final void onDestroy() {
        super.onDestroy();
        authApi = null;
        if (handler != null) {
            // Clears every pending message and then nulls handler, so the static handle* methods,
            // which check for null, post nothing after destroy.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        // Showing dialogs are dismissed so they do not stay attached to the destroyed activity's
        // window.
        if (messageDialog != null) {
            if (messageDialog.isShowing()) {
                messageDialog.dismiss();
            }
        }
        if (smsLimitDialog != null) {
            if (smsLimitDialog.isShowing()) {
                smsLimitDialog.dismiss();
            }
        }
        if(countdownTimer!=null){
            // Stops the countdown task so the daemon Timer no longer fires after the activity is
            // gone.
            countdownTimer.cancel();
            countdownTimer=null;
        }
    }
}
