/*
 * Runs an identity check that verifies the user either with an SMS code or with an image code,
 * chosen by the integer "resultCode" intent extra (103515 or 103516). onCreate reads the extras,
 * hides the unused layout and wires the listeners. onClick requests an SMS code or sends the
 * verification through the auth API, and verification responses are handled by handleVerifyResult.
 * A 102000 response with a non-empty weak token stores resultString and implicit and starts a
 * login thread, while other outcomes post messages to SecurityVerifyHandler. Helper classes in
 * another package reach the handler, countdown, timer and views through the static accessors at
 * the bottom.
 */
package com.cmcc.migusso.sdk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cmcc.migusso.sdk.auth.MiguAuthApi;
import com.cmcc.migusso.sdk.auth.MiguAuthFactory;
import com.cmcc.migusso.sdk.common.TokenProcess;
import com.cmcc.migusso.sdk.view.CircleButton;
import com.cmcc.migusso.sdk.view.ClearEditText;
import com.cmcc.migusso.sdk.view.TitleBar;

import java.util.Timer;

import app.auth.ActionResultCode;
import app.auth.BitmapLoadTask;
import app.auth.EventReporter;
import app.auth.GetResultStatus;
import app.auth.MessageDialog;
import app.auth.SdkConfig;
import app.auth.SdkLog;
import app.auth.SecurityVerifyCancelListener;
import app.auth.SecurityVerifyChangePasswordCallback;
import app.auth.SecurityVerifyCloseListener;
import app.auth.SecurityVerifyDialogCancelListener;
import app.auth.SecurityVerifyFinishCallback;
import app.auth.SecurityVerifyHandler;
import app.auth.SecurityVerifyTextWatcher;
import app.auth.SecurityVerifyLoginThread;
import app.auth.SecurityVerifySetPasswordCallback;
import app.auth.SecurityVerifyTokenListener;
import app.auth.SecurityVerifyWeakTokenListener;
import app.auth.SmsLimitDialog;
import app.auth.SsoUtils;
import app.auth.StringUtils;
import app.auth.ThirdLoginDialog;

import org.json.JSONObject;

/**
 * 安全校验（身份验证）界面.
 * 
 * 1.使用手机验证码验证身份，resultcode=103515,验证通过获取weak token
 * 2.使用图形验证码验证身份，resultcode=103516,验证通过获取weak token
 */
public class SecurityVerifyActivity extends SsoBaseActivity
{

    // 最大倒计时秒数
    private int maxCountdown = 60;
    // 当前秒数
    private int countdown = maxCountdown;

    // handler消息处理类
    private SecurityVerifyHandler handler;

    /**
     * Created in initData; every network step in onClick and loadImageCode logs an error and does
     * nothing while this is null.
     */
    private MiguAuthApi authApi;

    /**
     * onCreate hides exactly one of these two layouts according to resultCode, and hides neither
     * when the extra is missing.
     */
    private RelativeLayout withPhoneLayout;
    private RelativeLayout withImageLayout;

    private TitleBar titleBar;
    
    // 主提示文字
    private TextView mainTextView;

    // 手机号码
    private TextView phoneNumberView;
    // 短信验证码
    private ClearEditText smsCodeEdit;
    // 图形验证码
    private EditText imageCodeEdit;
    // 获取短信验证码按钮
    private CircleButton getSmsButton;
    // 验证图片
    private ImageView imageView;
    // 看不清？
    private TextView changeImageView;
    // 确定
    private CircleButton okButton;

    // sessionid,用于换取验证图片
    private String sessionId;
    // 验证图片url
    private String imageUrl;
    /**
     * Holds whichever code the user typed in the active mode, SMS or image, read fresh from the
     * edit box on each confirm click.
     */
    private String smsCode;

    // token回调接口实现类
    private TokenProcess tokenProcess;

    /**
     * Set only in image mode from the "password" extra, and sent along with the image code to
     * SecurityVerifyByImage.
     */
    private String password;
    /**
     * Selects the verification mode; it defaults to 0 when the extra is absent, and then confirm
     * clicks match neither branch and do nothing.
     */
    private int resultCode;

    /**
     * Not created in this class; it is only read and replaced through getCountdownTimer and
     * setCountdownTimer.
     */
    private Timer countdownTimer;
    private MessageDialog errorDialog = null;
    private SmsLimitDialog smsLimitDialog = null;

    /**
     * Replaced each time showChoiceDialog matches an implicit value.
     */
    private ThirdLoginDialog choiceDialog = null;

    /**
     * Copied from SdkConfig's cancelable flag in initData and exposed only through isNeedLogin.
     */
    private boolean needLogin = false;

    /**
     * Taken from a successful verification response; showChoiceDialog acts only on "0" or "1", and
     * any other value, including null, shows no dialog.
     */
    private String implicit = null;

    /**
     * Stored from the successful verification response and passed unchanged to ThirdLoginDialog.
     */
    private String resultString;

    /**
     * Starts as the "username" extra; in phone mode it may be overwritten by a phone number parsed
     * from resultString, and it is then used for SMS requests, verification and event reports.
     */
    private String username;

    /**
     * Copies the credentials and callback from the SdkConfig singleton into fields, because every
     * later auth call passes appId, appKey and authApi.
     */
    @Override
    protected final void initData()
    {
        appId = SdkConfig.getInstance().appId;
        appKey = SdkConfig.getInstance().appSecret;
        authApi = MiguAuthFactory.createMiguApi(this);
        tokenProcess = SdkConfig.getInstance().tokenProcess;
        handler = new SecurityVerifyHandler(this);
        needLogin = SdkConfig.getInstance().cancelable;
    }

    /**
     * Turns a login result into a handler message after passing the JSON to TokenProcess; for
     * example, {"result":true} dismisses loading and posts 16, while {"result":false} posts 20
     * carrying errorString.
     */
    @Override
    protected final void handleAsyncResult(JSONObject jsonObject)
    {
        if (null == jsonObject)
        {
            // On a null result, what is left unset, so the message keeps the default what of an
            // obtained Message and carries an empty string.
            Message msg = Message.obtain();
            msg.obj = new String("");
            if (null != handler)
            {
                handler.sendMessage(msg);
            }
        }
        else
        {
            SdkLog.debugTagged("SecVerifyActivity handleAsyncResult",
                    jsonObject.toString());
            boolean result = jsonObject.optBoolean("result");
            String errorString = jsonObject.optString("errorString");
            Message msgLogin = Message
                    .obtain();
            if (result)
            {
                // Loading is dismissed here only on success; on failure the handler receives
                // message 20 with loading still shown.
                dismissLoading();
                msgLogin.what = 16;
            }
            else
            {
                msgLogin.what = 20;
                // 错误信息为空时返回空字符串
                if (!TextUtils.isEmpty(errorString))
                {
                    msgLogin.obj = errorString;
                }
                else
                {
                    msgLogin.obj = new String("");
                }
            }
            // 登录结果回调
            if (null != tokenProcess)
            {
                // The callback sees both successful and failed results, and it runs before the
                // handler message is sent.
                tokenProcess.afterLogin(jsonObject);
            }
            if (null != handler)
            {
                handler.sendMessage(msgLogin);
            }
        }
    }

    /**
     * Request code 54 always ends this screen with RESULT_OK, whether the child activity reported
     * OK or cancelled; other codes are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        super.onActivityResult(requestCode, resultCode, intent);
        SdkLog.debugTagged("SecVerifyActivity", "onActivityResult  requestCode : "
                + requestCode + " resulCode : " + resultCode);
        switch (requestCode)
        {
            case 54:
                if (resultCode == RESULT_OK)
                {
                    SdkLog.debugTagged("SecVerifyActivity", "BACK FROM CHANGEPASSWORDACTIVITY SUCCESS.");
                }
                else
                {
                    SdkLog.debugTagged("SecVerifyActivity", "BACK FROM CHANGEPASSWORDACTIVITY CANCEL.");
                }
                // 关闭当前Activity
                this.setResult(RESULT_OK);
                finish();
                break;

            default:
                break;
        }
    }

    @Override
    public void onClick(View view)
    {
        // View ids are resolved by name at runtime through SsoUtils, so each comparison depends on
        // the layout defining that id.
        if (view.getId() == SsoUtils.getIdResId(this, "sso_security_verify_getsms_btn"))
        {
            // isRapidClick filters repeated taps; the SMS button is disabled before the request so
            // it cannot be pressed again while the request is pending.
            if (!SsoUtils.isRapidClick() && null != authApi)
            {
                getSmsButton.setEnabled(false);
                // 业务类型3:安全校验
                authApi.getSmsCode(appId, appKey, username, "3", new SecurityVerifyTokenListener(this));
            }
        }
        else if (view.getId() == SsoUtils.getIdResId(this, "sso_security_verify_ok_btn"))
        {
            if (resultCode == 103515)
            {
                smsCode = smsCodeEdit.getText().toString();

                // Phone mode needs at least six characters, so an entry such as "12345" only shows
                // a tip and puts the focus back on the SMS box.
                if (TextUtils.isEmpty(smsCode) || smsCode.length() < 6)
                {
                    showTip("");
                    smsCodeEdit.requestFocus();
                }
                else
                {
                    if (null == authApi)
                    {
                        SdkLog.errorTagged("SecVerifyActivity",
                                "authnHelper is null");
                    }
                    else
                    {
                        // Loading is shown and made non-cancelable before the request; the cancel
                        // listener is attached to the same progressDialog.
                        showLoading("");
                        // 禁止返回键
                        setLoadingCancelable(false);
                        progressDialog
                                .setOnCancelListener(new SecurityVerifyCancelListener(this));
                        // Both verification modes hand their response to
                        // SecurityVerifyWeakTokenListener.
                        authApi.SecurityVerifyByPhone(appId, appKey, username, smsCode, new SecurityVerifyWeakTokenListener(this));
                    }
                }
            }
            else if (resultCode == 103516)
            {
                /*======================图片验证码========================*/
                smsCode = imageCodeEdit.getText().toString();

                // Unlike phone mode, image mode sends the typed text with no length check, along
                // with the password and the sessionId from onCreate.
                if (null == authApi)
                {
                    SdkLog.errorTagged("SecVerifyActivity",
                            "authnHelper is null");
                }
                else
                {
                    showLoading("");
                    // 禁止返回键
                    setLoadingCancelable(false);
                    progressDialog
                            .setOnCancelListener(new SecurityVerifyDialogCancelListener(this));
                    authApi.SecurityVerifyByImage(appId, appKey, username,
                            password, sessionId, smsCode, new SecurityVerifyWeakTokenListener(this));
                }
            }
        }
        else if (view.getId() == SsoUtils.getIdResId(this, "sso_security_verify_change_image_tv"))
        {
            // 换一张
            loadImageCode(sessionId, imageUrl);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Android requires requestWindowFeature to be called before setContentView, so these two
        // lines cannot swap.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(SsoUtils.getLayoutId(this, "sso_activity_security_verify"));
        // 控件初始化
        titleBar = (TitleBar) findViewById(SsoUtils.getIdResId(this, "sso_secutity_verify_title_bar"));
        mainTextView = (TextView) findViewById(SsoUtils.getIdResId(this, "sso_security_verify_main_text_tv"));
        phoneNumberView = (TextView) findViewById(SsoUtils.getIdResId(this, "sso_security_verify_phone_number_tv"));
        smsCodeEdit = (ClearEditText) findViewById(SsoUtils.getIdResId(this, "sso_security_verify_smscode_et"));
        getSmsButton = (CircleButton) findViewById(SsoUtils.getIdResId(this, "sso_security_verify_getsms_btn"));
        imageCodeEdit = (EditText) findViewById(SsoUtils.getIdResId(this, "sso_security_verify_image_code_et"));
        imageView = (ImageView) findViewById(SsoUtils.getIdResId(this, "sso_security_verify_image_iv"));
        changeImageView = (TextView) findViewById(SsoUtils.getIdResId(this, "sso_security_verify_change_image_tv"));
        okButton = (CircleButton) findViewById(SsoUtils.getIdResId(this, "sso_security_verify_ok_btn"));
        withPhoneLayout = (RelativeLayout) findViewById(SsoUtils.getIdResId(this, "sso_security_verify_with_phone_rl"));
        withImageLayout = (RelativeLayout) findViewById(SsoUtils.getIdResId(this, "sso_security_verify_with_image_rl"));

        // 初始化确定按钮disable
        okButton.setEnabled(false);

        // 验证方式（resultCode）：使用手机验证码验证身份 103515;使用图形验证码验证身份 103516
        resultCode = getIntent().getIntExtra("resultCode", 0);
        username = getIntent().getStringExtra("username");
        // The extras are read before either layout is hidden, since resultCode decides which one
        // stays visible.
        if (resultCode == 103515)
        {
            withImageLayout.setVisibility(View.GONE);

            // 解析返回值,获取手机号
            String strResultString = getIntent().getStringExtra("resultString");
            // If resultString is missing or cannot be parsed, the error is only logged and
            // username keeps the intent value.
            try
            {
                JSONObject resultStringJson = new JSONObject(strResultString);
                String mobileString = resultStringJson.optString("", null);

                // The parsed value replaces username only when it is non-empty and passes
                // StringUtils.isPhoneNumber.
                if (!TextUtils.isEmpty(mobileString)
                        && StringUtils.isPhoneNumber(mobileString))
                {
                    // 覆盖掉之前的用户名
                    username = mobileString;
                }
            }
            catch (Exception e)
            {
                SdkLog.errorWithThrowable(e.getLocalizedMessage(), e);
            }
            // 隐藏手机号码
            String destination = username.replaceAll("", "*");
            phoneNumberView.setText(destination);
        }
        else if (resultCode == 103516)
        {
            withPhoneLayout.setVisibility(View.GONE);

            // 获取主提示文案
            mainTextView.setText(SsoUtils.getStringId(this, "sso_str_verify_tip_image"));
            // 密码
            password = getIntent().getStringExtra("password");
            // 图形验证码信息
            String strResultString = getIntent().getStringExtra("resultString");
            // sessionId and imageUrl are kept for the "change image" click and for the 103150
            // refresh in showErrorDialog; a parse failure is logged and no image is loaded.
            try
            {
                JSONObject resultStringJson = new JSONObject(strResultString);
                sessionId = resultStringJson.optString("sessionid");
                imageUrl = resultStringJson.optString("url");
                loadImageCode(sessionId, imageUrl);
            }
            catch (Exception e)
            {
                SdkLog.errorWithThrowable(e.getLocalizedMessage(), e);
            }
        }

        // 标题栏返回按钮监听器
        titleBar.setOnBackClickListener(new SecurityVerifyCloseListener(this));
        // 验证码编辑框监听器
        smsCodeEdit.addTextChangedListener(new SecurityVerifyTextWatcher(this));
        // Both code boxes get their own instance of the same watcher class.
        imageCodeEdit.addTextChangedListener(new SecurityVerifyTextWatcher(this));
        
        // 按钮监听器
        getSmsButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
        changeImageView.setOnClickListener(this);
    }

    /**
     * 
     * 方法描述: 加载图形验证码
     * 
     * @param sessionId
     * @param url
     */
    private void loadImageCode(String sessionId, String url)
    {
        if (null == authApi)
        {
            SdkLog.errorTagged("SecVerifyActivity", "authnHelper is null");
        }
        else
        {
            String testurl = url + sessionId;
            SdkLog.debug("getImageCode URL = " + testurl);
            BitmapLoadTask mBitmapLoadTask = new BitmapLoadTask(this, imageView, testurl);
            mBitmapLoadTask.execute();
        }
    }

    /**
     * 根据服务器返回错误码生成提示
     * 
     */
    private static String codeToMessage(int code)
    {
        String msg;
        switch (code)
        {
            case 103103:
                msg = "   手机号码未注册";
                break;
            case 103105:
                msg = "";
                break;
            case 103106:
                msg = "请输入正确的手机号码";
                break;
            case 103108:
            case 103109:
                msg = "";
                break;
            default:
                msg = "";
                break;
        }
        return msg;
    }

    /**
     * 根据不同错误码显示不同类型的提示框
     * 
     * @param activity
     * @param resultCode
     * @param errMsg
     */
    public static void showErrorDialog(SecurityVerifyActivity activity,
            int resultCode, String errMsg)
    {
        switch (resultCode)
        {
            case 103109:
            case 103108:
                activity.errorDialog = new MessageDialog(activity, errMsg);
                activity.errorDialog.show();
                break;

            case 102222:
            case 102221:
            case 102220:
            case 102102:
            case 102101:
                activity.errorDialog = new MessageDialog(activity, errMsg);
                activity.errorDialog.show();
                break;

            case 103150:
                activity.showTip(errMsg);
                activity.imageCodeEdit.setText("");
                // 刷新图形验证码
                activity.loadImageCode(activity.sessionId, activity.imageUrl);
                break;

            case 103151:
                activity.errorDialog = new MessageDialog(activity, errMsg, new SecurityVerifyFinishCallback(activity));
                activity.errorDialog.show();
                break;
            case 103510:
                activity.smsLimitDialog = new SmsLimitDialog(activity, errMsg);
                activity.smsLimitDialog.show();
                break;
            case 103511:
                activity.smsLimitDialog = new SmsLimitDialog(activity);
                activity.smsLimitDialog.show();
                break;
            default:
                // 确定对话框
                activity.errorDialog = new MessageDialog(activity, errMsg);
                activity.errorDialog.show();
                break;
        }
    }

    /**
     * Handles a verification response. A null response posts 20, reports a FAIL event and
     * broadcasts code 1. Any non-null response is broadcast with its code and resultString before
     * branching. 102000 with a non-empty token stores resultString and implicit, then starts
     * SecurityVerifyLoginThread with the weak token.
     */
    public static void handleVerifyResult(SecurityVerifyActivity activity,
            JSONObject jsonObject)
    {
        if (null == jsonObject)
        {
            Message msg = Message.obtain();
            msg.what = 20;
            msg.obj = new String("");
            if (null != activity.handler)
            {
                activity.handler.sendMessage(msg);
            }
            // 页面检验接口返回结果事件上报逻辑
            EventReporter.reportAuthEvent(
                    activity.context, 
                    activity.username, 0L, 
                    System.currentTimeMillis(), 
                    GetResultStatus.FAIL, 
                    ActionResultCode.FAIL, 
                    "");
            SsoUtils.broadcastEvent(activity.context, "", 
                    activity.username, 
                    1, "");
        }
        else
        {
            SdkLog.debugTagged("SecVerifyActivity", "resultCode : "
                    + jsonObject.optInt("resultCode", -1));
            int resultCode = jsonObject.optInt("resultCode", -1);
            SsoUtils.broadcastEvent(activity.context, "", 
                    activity.username, 
                    resultCode, jsonObject.optString("resultString"));
            if (102000 == resultCode)
            {
                // 解析token，通过WEAK换取正式token

                String weakToken = jsonObject.optString("token", null);
                // A 102000 response without a token posts 20 with an empty string, and no auth
                // event is reported.
                if (TextUtils.isEmpty(weakToken))
                {
                    Message msg = Message.obtain();
                    msg.what = 20;
                    msg.obj = new String("");
                    if (null != activity.handler)
                    {
                        activity.handler.sendMessage(msg);
                    }
                }
                else
                {
                    // Both fields are assigned before the thread starts, so getResultString,
                    // getImplicit and showChoiceDialog see this response's values.
                    activity.resultString = jsonObject.optString("resultString", null);
                    activity.implicit = jsonObject.optString("implicit", null);
                    SecurityVerifyLoginThread securityVerifyLoginThread = new SecurityVerifyLoginThread(activity, weakToken);
                    securityVerifyLoginThread.start();
                }
            }
            else
            {
                // Failures carry the server code in arg1, and obj holds the local text from
                // codeToMessage or else the server's resultString. For example, 103106 gets its
                // local text, while 103105 gets the server resultString.
                Message msg = Message.obtain();
                msg.what = 20;
                msg.arg1 = resultCode;
                String errMsg = codeToMessage(resultCode);
                if (TextUtils.isEmpty(errMsg))
                {
                    msg.obj = jsonObject.optString("resultString");
                }
                else
                {
                    msg.obj = errMsg;
                }

                if (null != activity.handler)
                {
                    activity.handler.sendMessage(msg);
                }
                // 页面检验接口返回结果事件上报逻辑
                EventReporter.reportAuthEvent(
                        activity.context, 
                        activity.username, 0L, 
                        System.currentTimeMillis(), 
                        GetResultStatus.FAIL, 
                        ActionResultCode.FAIL, 
                        String.valueOf(msg.obj));
            }
        }
    }

    /**
     * Opens the third-login choice dialog with the stored resultString: implicit "0" wires
     * SecurityVerifyChangePasswordCallback and "1" wires SecurityVerifySetPasswordCallback. The
     * constant-first equals calls tolerate a null implicit.
     */
    public static void showChoiceDialog(SecurityVerifyActivity activity)
    {
        if ("0".equals(activity.implicit))
        {
            activity.choiceDialog = new ThirdLoginDialog(activity,
                    activity.resultString, "", new SecurityVerifyChangePasswordCallback(
                            activity));
            activity.choiceDialog.show();

        }
        else if ("1".equals(activity.implicit))
        {
            activity.choiceDialog = new ThirdLoginDialog(activity,
                    activity.resultString, "", new SecurityVerifySetPasswordCallback(
                            activity));
            activity.choiceDialog.show();
        }
    }

    /**
     * These static accessors give helper classes outside this class access to private fields; each
     * setter returns the value it stored.
     */
    public static boolean isNeedLogin(SecurityVerifyActivity activity)
    {
        return activity.needLogin;
    }

    public static String getUsername(SecurityVerifyActivity activity)
    {
        return activity.username;
    }

    public static CircleButton getOkButton(SecurityVerifyActivity activity)
    {
        return activity.okButton;
    }

    public static TokenProcess getTokenProcess(SecurityVerifyActivity activity)
    {
        return activity.tokenProcess;
    }

    public static SecurityVerifyHandler getHandler(SecurityVerifyActivity activity)
    {
        return activity.handler;
    }

    public static int getCountdown(SecurityVerifyActivity activity)
    {
        return activity.countdown;
    }

    public static int setCountdown(SecurityVerifyActivity activity,
            int countdown)
    {
        activity.countdown = countdown;
        return countdown;
    }

    public static Timer getCountdownTimer(SecurityVerifyActivity activity)
    {
        return activity.countdownTimer;
    }

    public static Timer setCountdownTimer(SecurityVerifyActivity activity,
            Timer countdownTimer)
    {
        activity.countdownTimer = countdownTimer;
        return activity.countdownTimer;
    }

    public static ClearEditText getSmsCodeEdit(SecurityVerifyActivity activity)
    {
        return activity.smsCodeEdit;
    }

    public static CircleButton getSmsButtonView(SecurityVerifyActivity activity)
    {
        return activity.getSmsButton;
    }

    /**
     * Post-decrement returns the value before subtracting, so a countdown of 60 returns 60 and
     * leaves 59.
     */
    public static int decrementCountdown(SecurityVerifyActivity activity)
    {
        return activity.countdown--;
    }

    public static int getMaxCountdown(SecurityVerifyActivity activity)
    {
        return activity.maxCountdown;
    }

    public static String getResultString(SecurityVerifyActivity activity)
    {
        return activity.resultString;
    }

    public static String getImplicit(SecurityVerifyActivity activity)
    {
        return activity.implicit;
    }

    /**
     * Exposes codeToMessage, so callers get the same empty result for codes that have no local
     * text.
     */
    public static String getErrorMessage(int statusCode)
    {
        return codeToMessage(statusCode);
    }

}
