/*
 * Asks for a phone number and checks it against the account passed in the intent before an
 * upgrade. checkAccountAndPhone validates the number locally, then sends it with the user name and
 * upgrade type to MiguAuthApi. handleCheckResult turns the JSON reply into UserCheckHandler
 * message 0, carrying the setpwd value, on resultCode 102000, and message 1 otherwise. Button
 * clicks, back presses and text changes go to separate listener objects, and static getters expose
 * the name, phone, type and nick name. onDestroy clears pending messages and nulls the handler.
 */
package com.cmcc.migusso.sdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.cmcc.migusso.sdk.auth.MiguAuthApi;
import com.cmcc.migusso.sdk.auth.MiguAuthFactory;
import com.cmcc.migusso.sdk.view.CircleButton;
import com.cmcc.migusso.sdk.view.ClearEditText;
import com.cmcc.migusso.sdk.view.TitleBar;

import app.auth.MessageDialog;
import app.auth.SdkConfig;
import app.auth.SdkLog;
import app.auth.SsoUtils;
import app.auth.StringUtils;
import app.auth.AccountInputWatcher;
import app.auth.UserCheckCloseListener;
import app.auth.UserCheckHandler;
import app.auth.UserCheckNextListener;
import app.auth.UserCheckTokenListener;

import org.json.JSONObject;

public final class AbcUserCheckActivity extends SsoBaseActivity {
    private TitleBar titleBar;
    private ClearEditText phoneEdit;
    private CircleButton nextButton;

    private MiguAuthApi authApi;
    private String userName;
    private String phone;
    private String upgradeType;
    private String nickName;

    /**
     * The handler and callback are built in initData, not here, so both stay null until initData
     * runs.
     */
    private UserCheckHandler handler = null;
    private UserCheckTokenListener checkCallBack = null;
    private  MessageDialog messageDialog;

    public static MessageDialog setProgressDialog(AbcUserCheckActivity activity, MessageDialog dialog) {
        activity.messageDialog = dialog;
        return dialog;
    }

    // 校验账号与输入的手机号
    public static void checkAccountAndPhone(AbcUserCheckActivity activity) {
        // Stores the current text before validating it, so the phone read by getPhone is whatever
        // was last submitted, valid or not.
        activity.phone = activity.phoneEdit.getText().toString();
        if (!StringUtils.isPhoneNumber(activity.phone)) {
            activity.showTip("请输入正确的手机号码");
        } else if (activity.authApi == null) {
            SdkLog.warnTagged("AbcUserCheckActivity", "mAuthnHelper  is null");
        } else {
            activity.showLoadingDefault();
            activity.authApi.checkAbcAccountAndPhone(activity.appId, activity.appKey, activity.userName, activity.phone, activity.upgradeType, activity.checkCallBack);
        }
    }

    // 处理校验结果
    public static void handleCheckResult(AbcUserCheckActivity activity, JSONObject jobj) {
        // A null reply posts message 1 with no text, and a non-102000 code posts 1 with
        // resultString. Any post is skipped once handler is null.
        if (jobj == null) {
            if (activity.handler != null) {
                activity.handler.obtainMessage(1).sendToTarget();
            }
        } else if (jobj.optInt("resultCode", -1) != 102000) {
            if (activity.handler != null) {
                String resultString = jobj.optString("resultString");
                activity.handler.obtainMessage(1, resultString).sendToTarget();
            }
        } else if (activity.handler != null) {
            activity.handler.obtainMessage(0, jobj.optString("setpwd")).sendToTarget();
        }
    }

    public static CircleButton getNextButton(AbcUserCheckActivity activity) {
        return activity.nextButton;
    }

    public static MessageDialog getProgressDialog(AbcUserCheckActivity activity) {
        return activity.messageDialog;
    }

    public static String getUserName(AbcUserCheckActivity activity) {
        return activity.userName;
    }

    public static String getPhone(AbcUserCheckActivity activity) {
        return activity.phone;
    }

    public static String getUpgradeType(AbcUserCheckActivity activity) {
        return activity.upgradeType;
    }

    public static String getNickName(AbcUserCheckActivity activity) {
        return activity.nickName;
    }

    @Override
    protected final void initData() {
        appId = SdkConfig.getInstance().appId;
        appKey = SdkConfig.getInstance().appSecret;
        authApi = MiguAuthFactory.createMiguApi(this);
        checkCallBack = new UserCheckTokenListener(this);
        handler = new UserCheckHandler(this);
        userName = getIntent().getStringExtra("userName");
        upgradeType = getIntent().getStringExtra("upgradeType");
        nickName = getIntent().getStringExtra("nickName");
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(SsoUtils.getLayoutId(this, "sso_activity_abc_user_check"));
        titleBar = (TitleBar) findViewById(SsoUtils.getIdResId(AbcUserCheckActivity.this, "sso_upgrade_title_bar"));
        phoneEdit = (ClearEditText) findViewById(SsoUtils.getIdResId(AbcUserCheckActivity.this, "edt_abc_check_phone"));
        nextButton = (CircleButton) findViewById(SsoUtils.getIdResId(AbcUserCheckActivity.this,"cb_abc_check_next"));
        // Next starts disabled; only the input watcher registered below can change that.
        nextButton.setEnabled(false);
        titleBar.setOnBackClickListener(new UserCheckCloseListener(this));
        nextButton.setOnClickListener(new UserCheckNextListener(this));
        phoneEdit.addTextChangedListener(new AccountInputWatcher(this));
    }

    @Override
    protected final void onDestroy() {
        super.onDestroy();
        // Drops the API reference so checkAccountAndPhone and onActivityResult send nothing after
        // destroy.
        authApi = null;
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (messageDialog != null) {
            if (messageDialog.isShowing()) {
                messageDialog.dismiss();
            }
        }
        handler = null;
    }

    @Override
    protected final void onActivityResult(int requestCode, int resultCode,
                                          Intent data) {
        // RESULT_OK closes this screen only for request code 35; other request codes are ignored.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 35:
                    if (!isFinishing()) {
                        finish();
                    }
                    break;

                default:
                    break;
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            // 登录取消
            if (!isFinishing()) {
                finish();
            }
            if (authApi != null) {
                // After a cancel the activity finishes and still issues condition type 2, passing
                // null phone, password and callback.
                authApi.getAccessTokenByCondition(appId, appKey, 2, null,
                        null, null);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Empty, because the next and back buttons have their own listeners.
     */
    @Override
    public final void onClick(View view) {

    }

}
