package com.cmcc.migusso.sdk.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.cmcc.migusso.sdk.auth.MiguAuthApi;
import com.cmcc.migusso.sdk.auth.MiguAuthFactory;
import com.cmcc.migusso.sdk.common.BoolCallBack;
import com.cmcc.migusso.sdk.common.TokenProcess;
import com.cmcc.migusso.sdk.view.CircleButton;
import com.cmcc.migusso.sdk.view.PasswordEditText;
import com.cmcc.migusso.sdk.view.TitleBar;

import app.auth.ErrorMessages;
import app.auth.MessageDialog;
import app.auth.SdkConfig;
import app.auth.SsoUtils;
import app.auth.StringUtils;
import app.auth.UpgradeCancelClickListener;
import app.auth.UpgradeCancelListener;
import app.auth.UpgradeClickListener;
import app.auth.UpgradeCompleteListener;
import app.auth.UpgradeUserHandler;
import app.auth.UpgradeInputWatcher;
import app.auth.UpgradeUserTokenListener;
import app.auth.UpgradeTokenThread;

import org.json.JSONObject;

/**
 * Upgrades the account "userName" (opened from UpgradeDialog, type "0"): the user enters a
 * password, the account is upgraded with it, and after the confirm dialog the user is logged in
 * with the upgraded account. The result goes to the callback set with setUpgradeCallBack.
 */
public final class UpgradeUserActivity extends SsoBaseActivity {
    private UpgradeUserHandler handler;
    private MiguAuthApi authApi;
    private TokenProcess tokenProcess;
    private BoolCallBack callBack;
    private Dialog dialog;
    private TitleBar titleBar;
    private PasswordEditText passwordEdit;
    private CircleButton upgradeButton;
    private String userName;
    private String password;
    private boolean passwordValid = false;
    private boolean loginCancelable;

    @Override
    protected final void initData() {
        appId = SdkConfig.getInstance().appId;
        appKey = SdkConfig.getInstance().appSecret;
        authApi = MiguAuthFactory.createMiguApi(this);
        tokenProcess = SdkConfig.getInstance().tokenProcess;
        callBack = SdkConfig.getInstance().smsCallBack;
        loginCancelable = SdkConfig.getInstance().cancelable;
        handler = new UpgradeUserHandler(this);
        userName = getIntent().getStringExtra("userName");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(SsoUtils.getLayoutId(context, "sso_activity_upgrade_user"));
        titleBar = (TitleBar) findViewById(SsoUtils.getIdResId(context, "sso_upgrade_title_bar"));
        passwordEdit = (PasswordEditText) findViewById(SsoUtils.getIdResId(context, "sso_upgrade_password_edt"));
        upgradeButton = (CircleButton) findViewById(SsoUtils.getIdResId(context, "sso_upgrade_btn"));
        titleBar.setTitle(getString(SsoUtils.getStringId(context, "sso_str_upgrade_title")));
        titleBar.setOnBackClickListener(new UpgradeCancelClickListener(this));
        upgradeButton.setEnabled(false);
        upgradeButton.setOnClickListener(new UpgradeClickListener(this));
        passwordEdit.addTextChangedListener(new UpgradeInputWatcher(this));
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        dismissDialog(this);
    }

    /**
     * Upgrade button: checks the password and sends the upgrade.
     */
    public static void startUpgrade(UpgradeUserActivity activity) {
        activity.password = activity.passwordEdit.getText().toString();
        if (!StringUtils.isPasswordLength(activity.password)) {
            activity.showTip("请输入6-16位密码");
            return;
        }
        activity.showLoadingDefault();
        activity.authApi.upgradeUser(activity.appId, activity.appKey, activity.userName, activity.password,
                new UpgradeUserTokenListener(activity));
    }

    /**
     * Confirm of the success dialog: logs in with the upgraded account.
     */
    public static void onDialogConfirm(UpgradeUserActivity activity) {
        SdkConfig.getInstance().useSmsLogin = false;
        activity.showLoadingDefault();
        activity.progressDialog.setOnCancelListener(new UpgradeCancelListener(activity));
        activity.authApi.getAccessTokenByCondition(activity.appId, activity.appKey, 4, activity.userName,
                activity.password, new UpgradeCompleteListener(activity));
    }

    /**
     * Result of the login after the upgrade: a token goes to the token process on
     * UpgradeTokenThread; anything else closes the screen with the reason (message 22).
     */
    public static void handleTokenResult(UpgradeUserActivity activity, JSONObject response) {
        String token = response == null ? null : response.optString("token", null);
        if (response != null && response.optInt("resultCode", -1) == 102000 && !TextUtils.isEmpty(token)) {
            new UpgradeTokenThread(activity, token).start();
            return;
        }
        Message msg = Message.obtain();
        msg.what = 22;
        msg.obj = response == null ? "登录失败" : response.optString("resultString");
        if (activity.handler != null) {
            activity.handler.sendMessage(msg);
        }
    }

    public static void showError(UpgradeUserActivity activity, UpgradeUserActivity owner, int resultCode, String message) {
        dismissDialog(activity);
        activity.dialog = new MessageDialog(owner, message);
        activity.dialog.show();
    }

    public static String getErrorMessage(int resultCode) {
        return ErrorMessages.getErrorMessage(resultCode);
    }

    public static void dismissDialog(UpgradeUserActivity activity) {
        if (activity.dialog != null && activity.dialog.isShowing()) {
            activity.dialog.dismiss();
        }
    }

    /**
     * Whether the user may cancel the loading view while the login after the upgrade runs.
     */
    public static boolean getPendingData(UpgradeUserActivity activity) {
        return activity.loginCancelable;
    }

    public static UpgradeUserHandler getHandler(UpgradeUserActivity activity) {
        return activity.handler;
    }

    public static TokenProcess getTokenProcess(UpgradeUserActivity activity) {
        return activity.tokenProcess;
    }

    public static BoolCallBack getCallBack(UpgradeUserActivity activity) {
        return activity.callBack;
    }

    public static Dialog getDialog(UpgradeUserActivity activity) {
        return activity.dialog;
    }

    public static void setDialog(UpgradeUserActivity activity, Dialog dialog) {
        activity.dialog = dialog;
    }

    public static boolean isPasswordValid(UpgradeUserActivity activity) {
        return activity.passwordValid;
    }

    public static void setPasswordValid(UpgradeUserActivity activity, boolean valid) {
        activity.passwordValid = valid;
    }

    public static CircleButton getUpgradeButton(UpgradeUserActivity activity) {
        return activity.upgradeButton;
    }
}
