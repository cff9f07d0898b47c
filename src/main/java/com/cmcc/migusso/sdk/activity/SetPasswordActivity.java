/*
 * Lets a user set a new password and then signs in with it. SetPasswordSubmitListener leads to
 * submitNewPassword, which checks the input and calls changePassword, and handleTokenResult
 * handles that response by starting SetPasswordLoginThread when it receives 102000 with a token.
 * requestAccessToken then asks for a token with login type 4 using the stored userName and
 * newPassword, and handleLoginResult turns a login response's resultCode into handler messages 17
 * to 20. handleAsyncResult passes the final login JSON to TokenProcess and posts 23 on success or
 * 22 on failure.
 */
package com.cmcc.migusso.sdk.activity;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.cmcc.migusso.sdk.auth.MiguAuthApi;
import com.cmcc.migusso.sdk.auth.MiguAuthFactory;
import com.cmcc.migusso.sdk.common.TokenProcess;
import com.cmcc.migusso.sdk.view.CircleButton;
import com.cmcc.migusso.sdk.view.PasswordEditText;
import com.cmcc.migusso.sdk.view.TitleBar;

import app.auth.ErrorMessageDialog;
import app.auth.MessageDialog;
import app.auth.NoOpTouchListener;
import app.auth.SdkConfig;
import app.auth.SdkLog;
import app.auth.SetPasswordCloseListener;
import app.auth.SetPasswordScreenHandler;
import app.auth.SetPasswordLoginThread;
import app.auth.SetPasswordSubmitListener;
import app.auth.SetPasswordTextWatcher;
import app.auth.SetPasswordTokenListener;
import app.auth.SetPasswordWeakTokenListener;
import app.auth.SsoUtils;
import app.auth.StringUtils;

import org.json.JSONObject;

/**
 * 设置密码界面
 */
public class SetPasswordActivity extends SsoBaseActivity {

    private PasswordEditText passwordEdit;
    private CircleButton okButton;
    
    private TitleBar titleBar;

    /**
     * Captured by submitNewPassword and reused by requestAccessToken, so a token request only
     * sends the intended password after a submit has run.
     */
    private String newPassword;
    private MiguAuthApi authApi;
    private SetPasswordScreenHandler handler;
    private TokenProcess tokenProcess;
    /**
     * Read from the "userName" extra; when it is empty, submitNewPassword logs an error and sends
     * nothing.
     */
    private String userName;
    /**
     * Not read inside this class; it is only read and set through isSubmitting and setSubmitting.
     */
    private boolean submitting = false;

    /**
     * Boxed copy of the "FLAG_NEED_LOGIN" extra, false when the extra is absent.
     */
    private Boolean needLogin = false;
    
    /**
     * Set from outside through setLoadingDialog; onDestroy dismisses it if it is still showing.
     */
    private MessageDialog loadingDialog = null;

    private ErrorMessageDialog pendingDialog = null;

    /**
     * Besides the SdkConfig values, this reads both intent extras. onCreate calls it after
     * setContentView and before any view lookup or listener setup.
     */
    @Override
    protected final void initData() {
        appId = SdkConfig.getInstance().appId;
        appKey = SdkConfig.getInstance().appSecret;
        authApi = MiguAuthFactory.createMiguApi(this);
        handler = new SetPasswordScreenHandler(this);
        tokenProcess = SdkConfig.getInstance().tokenProcess;
        userName = getIntent().getStringExtra("userName");
        needLogin = getIntent()
                .getBooleanExtra("FLAG_NEED_LOGIN", false);
    }

    @Override
    protected final void handleAsyncResult(JSONObject jsonObject) {
        // A null result posts 22 with an empty string, the same failure message used when a
        // response has no errorString.
        if (null == jsonObject) {
            Message msg = Message.obtain();
            msg.what = 22;
            msg.obj = new String("");
            if (null != handler) {
                handler.sendMessage(msg);
            }
        } else {
            SdkLog.debugTagged("SetPasswordActivity handleAsyncResult", jsonObject.toString());
            boolean result = jsonObject.optBoolean("result");
            // 获取resultcode
            int resultCode = jsonObject.optInt("errorCode");
            String errorString = jsonObject.optString("errorString");
            if (result) {
                // TokenProcess gets the result on both branches; on success it runs before message
                // 23 is posted, and on failure it runs after message 22.
                tokenProcess.afterLogin(jsonObject);
                if (null != handler) {
                    handler.sendEmptyMessage(23);
                }
            } else {
                Message msgLogin = Message.obtain();
                msgLogin.what = 22;
                // 错误信息为空时返回空字符串
                if (!TextUtils.isEmpty(errorString)){
                    msgLogin.obj = errorString;
                } else {
                    msgLogin.obj = new String("");
                }
                if (null != handler) {
                    handler.sendMessage(msgLogin);
                }
                tokenProcess.afterLogin(jsonObject);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(SsoUtils.getLayoutId(context, "sso_activity_set_password"));

        // initData runs before the listeners are attached, so submit handling already has authApi,
        // handler and userName in place.
        initData();

        // 控件初始化
        titleBar = (TitleBar) findViewById(SsoUtils.getIdResId(context, "sso_set_password_title_bar"));
        passwordEdit = (PasswordEditText) findViewById(SsoUtils.getIdResId(context, "sso_login_password_Et"));
        okButton = (CircleButton) findViewById(SsoUtils.getIdResId(context, "sso_set_password_Bt"));

        // 点击关闭本页面
        titleBar.setOnBackClickListener(new SetPasswordCloseListener(this));

        // 密码输入框触摸监听
        passwordEdit.setOnTouchListener(new NoOpTouchListener());
        // 密码输入框改变监听
        passwordEdit.addTextChangedListener(new SetPasswordTextWatcher(this));

        // Submission goes through a separate listener object instead of onClick, so only the
        // button's own taps trigger submitNewPassword.
        okButton.setOnClickListener(new SetPasswordSubmitListener(this));
    }

    /**
     * Clicks are handled by the listener objects set in onCreate, so this override does nothing.
     */
    @Override
    public void onClick(View view) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (null != loadingDialog && loadingDialog.isShowing())
        {
            loadingDialog.dismiss();
        }
    }

    /**
     * Returns a fixed local entry for 103103, 103131, 103212 and 103266. Any other code returns
     * the response's resultString, or null when the JSON is null; for example, 102101 yields the
     * server text.
     */
    private static String getResultMessage(int resultCode, JSONObject getTokenResult){
        String message = null;
        switch(resultCode){
            case 103103:
                message = "";
                break;
            case 103131:
                message = "";
                break;
            case 103212:
                message = "";
                break;
            case 103266:
                message = "";
                break;
            default:
                if(null != getTokenResult){
                    message = getTokenResult.optString("resultString");
                }
                break;
        }
        return message;
    }

    /**
     * Handles the changePassword response: a null JSON, a code other than 102000, or an empty
     * token each post 22, and only 102000 with a token starts SetPasswordLoginThread.
     */
    public static void handleTokenResult(SetPasswordActivity activity,
            JSONObject getTokenResult) {
        if (null == getTokenResult) {
            Message msg = Message.obtain();
            msg.what = 22;
            msg.obj = new String("");
            if (null != activity.handler) {
                activity.handler.sendMessage(msg);
            }
        } else {
            SdkLog.debugTagged("SetPasswordActivity", "resultCode : " + getTokenResult.optInt("resultCode", -1));
            int resultCode = getTokenResult.optInt("resultCode", -1);

            if (102000 != resultCode) {
                Message msg = Message.obtain();
                msg.what = 22;
                // For a failure code, the server's resultString is passed on as is, without going
                // through getResultMessage.
                msg.obj = getTokenResult.optString("resultString");
                if (null != activity.handler) {
                    activity.handler.sendMessage(msg);
                }
            } else {
                String token = getTokenResult.optString("token", null);
                if (TextUtils.isEmpty(token)) {
                    Message msg = Message.obtain();
                    msg.what = 22;
                    msg.obj = new String("");
                    if (null != activity.handler) {
                        activity.handler.sendMessage(msg);
                    }
                } else {
                    SetPasswordLoginThread mSetPasswordLoginThread = new SetPasswordLoginThread(activity, token);
                    mSetPasswordLoginThread.start();
                }
            }
        }
    }

    /**
     * Stores the typed password first, so requestAccessToken later reuses this exact text. An
     * empty entry, or one that fails StringUtils.isPasswordLength, shows a tip, refocuses the box
     * and returns early.
     */
    public static void submitNewPassword(SetPasswordActivity activity) {
        activity.newPassword = activity.passwordEdit.getText().toString();

        if (TextUtils.isEmpty(activity.newPassword)) {
            activity.showTip("");
            activity.passwordEdit.requestFocus();
            return;
        }

        if (!StringUtils.isPasswordLength(activity.newPassword)) {
            activity.showTip("");
            activity.passwordEdit.requestFocus();
            return;
        }

        // When authApi is null or userName is empty, this only logs and shows no loading dialog.
        // Otherwise loading is shown before the request, and the old-password argument is passed
        // as null.
        if (null == activity.authApi || TextUtils.isEmpty(activity.userName)) {
            SdkLog.errorTagged("SetPasswordActivity", "authnHelper is null or username is empty");
        } else {
            activity.showLoadingDefault();
            activity.authApi.changePassword(activity.appId, activity.appKey, activity.userName, null, activity.newPassword, new SetPasswordTokenListener(activity));
        }
    }

    /**
     * Every code, listed or not, ends in the same showTip(errMsg) call.
     */
    public static void showMessage(SetPasswordActivity activity, int statusCode, String errMsg) {
        switch (statusCode) {
            case 103266:
                activity.showTip(errMsg);
                break;

            case 103131:
                activity.showTip(errMsg);
                break;

            default:
                activity.showTip(errMsg);
                break;
        }
    }

    /**
     * Does nothing when authApi is null. The password sent is whatever submitNewPassword last
     * stored, and the response goes to SetPasswordWeakTokenListener.
     */
    public static void requestAccessToken(SetPasswordActivity activity) {
        if (null != activity.authApi) {
            // 使用新密码获取TOKEN，登录类型4
            activity.authApi
                    .getAccessTokenByCondition(
                            activity.appId,
                            activity.appKey,
                            4,
                            activity.userName,
                            activity.newPassword,
                            new SetPasswordWeakTokenListener(
                                    activity));
        }
    }

    /**
     * Maps a login response to a handler message. Null posts 19 with no text, 102101 and 102102
     * post 20, 102220 to 102222 post 19, and 102000 posts 17. Any other code posts 18 with the
     * code in arg1, so 102221, for example, posts 19 carrying the server's resultString.
     */
    public static void handleLoginResult(SetPasswordActivity activity,
            JSONObject getTokenResult) {
        if (null == getTokenResult) {
            Message msg = Message.obtain();
            msg.what = 19;
            if (null != activity.handler) {
                activity.handler.sendMessage(msg);
            }
        } else {
            int resultCode = getTokenResult.optInt("resultCode", -1);

            if (102102 == resultCode
                    || 102101 == resultCode) {
                Message msg = Message.obtain();
                msg.what = 20;
                msg.obj = SetPasswordActivity.getResultMessage(resultCode,
                        getTokenResult);
                if (null != activity.handler) {
                    activity.handler.sendMessage(msg);
                }
            } else if (102220 == resultCode
                    || 102221 == resultCode
                    || 102222 == resultCode
                    || 102102 == resultCode) {
                Message msg = Message.obtain();
                msg.what = 19;
                msg.obj = SetPasswordActivity.getResultMessage(resultCode,
                        getTokenResult);
                if (null != activity.handler) {
                    activity.handler.sendMessage(msg);
                }
            } else if (102000 == resultCode) {
                Message msg = Message.obtain();
                msg.what = 17;
                if (null != activity.handler) {
                    activity.handler.sendMessage(msg);
                }
            } else {
                Message msg = Message.obtain();
                msg.what = 18;
                msg.arg1 = resultCode;
                msg.obj = SetPasswordActivity.getResultMessage(resultCode,
                        getTokenResult);

                if (null != activity.handler) {
                    activity.handler.sendMessage(msg);
                }
            }
        }
    }

    /**
     * These static accessors expose private state to helper classes; each setter returns the value
     * it stored.
     */
    public static TokenProcess getTokenProcess(SetPasswordActivity activity) {
        return activity.tokenProcess;
    }

    public static SetPasswordScreenHandler getHandler(SetPasswordActivity activity) {
        return activity.handler;
    }

    public static MessageDialog getLoadingDialog(SetPasswordActivity activity) {
        return activity.loadingDialog;
    }

    public static ErrorMessageDialog getPendingDialog(SetPasswordActivity activity) {
        return activity.pendingDialog;
    }

    public static boolean isSubmitting(SetPasswordActivity activity) {
        return activity.submitting;
    }

    public static boolean setSubmitting(SetPasswordActivity activity,
            boolean submitting) {
        activity.submitting = submitting;
        return submitting;
    }

    public static CircleButton getOkButton(SetPasswordActivity activity) {
        return activity.okButton;
    }

    public static MessageDialog setLoadingDialog(SetPasswordActivity activity,
            MessageDialog loadingDialog) {
        activity.loadingDialog = loadingDialog;
        return activity.loadingDialog;
    }

    public static ErrorMessageDialog setPendingDialog(
            SetPasswordActivity activity, ErrorMessageDialog pendingDialog) {
        activity.pendingDialog = pendingDialog;
        return activity.pendingDialog;
    }

    public static Boolean getNeedLogin(SetPasswordActivity activity) {
        return activity.needLogin;
    }
}
