/*
 * Runs the screen that binds a phone number to the account named by the userName intent extra: the
 * user enters a number, requests an SMS code, then submits the number and the code. onClick checks
 * the input locally and passes each request to MiguAuthApi, with a listener object to receive the
 * reply. handleBindResult turns a bind response JSON into a handler message and reports a timed
 * auth event measured from startTime. The countdown, timer, dialogs, SMS flag and phone are
 * private, but static get/set helpers that take the activity let outside listener and handler
 * classes drive them. onDestroy releases the timer, queued messages and dialogs.
 */
package com.cmcc.migusso.sdk.activity;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.cmcc.migusso.sdk.auth.MiguAuthApi;
import com.cmcc.migusso.sdk.auth.MiguAuthFactory;
import com.cmcc.migusso.sdk.view.CircleButton;
import com.cmcc.migusso.sdk.view.ClearEditText;
import com.cmcc.migusso.sdk.view.TitleBar;

import java.util.Timer;

import app.auth.ActionResultCode;
import app.auth.BindCloseListener;
import app.auth.BindPhoneHandler;
import app.auth.BindPhoneTokenListener;
import app.auth.BindTokenListener;
import app.auth.CodeInputWatcher;
import app.auth.ErrorMessageDialog;
import app.auth.EventReporter;
import app.auth.GetResultStatus;
import app.auth.MessageDialog;
import app.auth.PhoneInputWatcher;
import app.auth.SdkConfig;
import app.auth.SdkLog;
import app.auth.SmsLimitDialog;
import app.auth.SsoUtils;
import app.auth.StringUtils;

import org.json.JSONObject;

/**
 * 绑定手机号码
 */
public class BindPhoneNumActivity extends SsoBaseActivity {

    private TitleBar titleBar;
    private TextView reminderTv;
    private ClearEditText phoneEt;// 手机号码
    private ClearEditText smsCodeEt;// 短信验证码
    private CircleButton smsButton;
    private CircleButton submitButton;

    private MiguAuthApi authApi;

    private boolean isSms = false;
    private Timer timer;
    private boolean isCounting = false;
    /**
     * countdown starts at maxCountdown (60) and is only lowered through decrementCountdown; a
     * setter is used to put it back.
     */
    private int maxCountdown = 60;
    private int countdown = maxCountdown;

    /**
     * Receives the result messages built in handleBindResult. It is created in initData and
     * emptied in onDestroy.
     */
    private BindPhoneHandler handle;

    private String phone;
    private ErrorMessageDialog loadingDialog = null;
    private MessageDialog errorDialog = null;
    private SmsLimitDialog smsLimitDialog = null;

    private String UserName;
    /**
     * Taken from the intent, defaulting to 1. A value of 1 shows the bind-phone title and
     * reminder, and any other value shows the new-phone wording.
     */
    private int bindType;

    /**
     * Each static setter below stores the value on the given activity and returns that same value.
     * This lets code outside the class work with private state without holding a field reference.
     */
    public static MessageDialog setErrorDialog(BindPhoneNumActivity activity, MessageDialog errorDialog) {
        activity.errorDialog = errorDialog;
        return errorDialog;
    }

    public static boolean getIsSms(BindPhoneNumActivity activity) {
        return activity.isSms;
    }

    public static boolean setIsSms(BindPhoneNumActivity activity, boolean isSms) {
        activity.isSms = isSms;
        return isSms;
    }

    public static int getCountdown(BindPhoneNumActivity activity) {
        return activity.countdown;
    }

    public static int setCountdown(BindPhoneNumActivity activity, int countdown) {
        activity.countdown = countdown;
        return countdown;
    }

    /**
     * Public entry to the private getErrorText mapping, so result listeners can build the same
     * texts.
     */
    public static String getResultMessage(int resultCode, JSONObject jsonResult) {
        return getErrorText(resultCode, jsonResult);
    }

    public static Timer setTimer(BindPhoneNumActivity activity, Timer timer) {
        activity.timer = timer;
        return timer;
    }

    public static ErrorMessageDialog setLoadingDialog(BindPhoneNumActivity activity, ErrorMessageDialog loadingDialog) {
        activity.loadingDialog = loadingDialog;
        return loadingDialog;
    }

    public static MessageDialog getErrorDialog(BindPhoneNumActivity activity) {
        return activity.errorDialog;
    }

    public static BindPhoneHandler getHandle(BindPhoneNumActivity activity) {
        return activity.handle;
    }

    /**
     * Set when the submit button is tapped and used as the start time of every auth event reported
     * for that attempt. It is reset to 0 after a successful bind is reported.
     */
    private long startTime = 0;

    @Override
    protected final void initData() {
        // appId and appKey come from the SdkConfig singleton and are sent with both the SMS
        // request and the bind request.
        appId = SdkConfig.getInstance().appId;
        appKey = SdkConfig.getInstance().appSecret;
        authApi = MiguAuthFactory.createMiguApi(this);
        handle = new BindPhoneHandler(this);

        // 获取用户名称和类型
        UserName = getIntent().getStringExtra("userName");
        bindType = getIntent().getIntExtra("bindType", 1);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initData must run before the views are configured, because bindType picks the title text
        // and authApi is needed by onClick.
        initData();
        setContentView(SsoUtils.getLayoutId(context, "sso_activity_bind_phone"));
        titleBar = (TitleBar) findViewById(SsoUtils.getIdResId(context, "sso_bind_phone_title_bar"));
        phoneEt = (ClearEditText) findViewById(SsoUtils.getIdResId(context, "sso_bind_phone_usernameEt"));
        smsCodeEt = (ClearEditText) findViewById(SsoUtils.getIdResId(context, "sso_bind_phone_smsCodeEt"));
        smsButton = (CircleButton) findViewById(SsoUtils.getIdResId(context, "sso_bind_phone_getSmsBt"));
        submitButton = (CircleButton) findViewById(SsoUtils.getIdResId(context, "sso_bind_phone_Bt"));
        reminderTv = (TextView) findViewById(SsoUtils.getIdResId(context, "sso_bind_phone_reminderTv"));

        // 根据绑定类型设置标题和提示
        if (bindType == 1) {
            titleBar.setTitle(getString(SsoUtils.getStringId(context, "sso_str_bind_phone")));
            reminderTv.setText(getString(SsoUtils.getStringId(context, "sso_str_bind_phone_reminderTv")));
        } else {
            titleBar.setTitle(getString(SsoUtils.getStringId(context, "sso_str_bind_newphone")));
            reminderTv.setText(getString(SsoUtils.getStringId(context, "sso_str_bind_newphone_reminderTv")));

        }
        //当手机号输入框输入为空时，获取验证码按钮设置为不可用
        if (TextUtils.isEmpty(phoneEt.getText().toString())) {
            smsButton.setEnabled(false);
        }

        // 为相应视图添加监听器
        titleBar.setOnBackClickListener(new BindCloseListener(this));
        phoneEt.addTextChangedListener(new PhoneInputWatcher(this));
        smsCodeEt.addTextChangedListener(new CodeInputWatcher(this));
        smsButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Get-SMS branch. An empty or malformed number only shows a tip. A valid number disables
        // the button before the request, so repeat taps cannot send more requests until something
        // re-enables it. BindTokenListener receives the reply.
        if (v.getId() == SsoUtils.getIdResId(context, "sso_bind_phone_getSmsBt")) {
            this.phone = phoneEt.getText().toString();
            if (StringUtils.isEmpty(this.phone)) {
                showTip("请输入正确的手机号码");
            } else if (!StringUtils.isPhoneNumber(this.phone)) {
                showTip("请输入正确的手机号码");
            } else {
                if (authApi == null) {
                    // A null API only logs and returns, leaving the button enabled.
                    SdkLog.warnTagged("BindPhoneNumActivity",  "mAuthnHelper  is null");
                    return;
                }
				smsButton.setEnabled(false);
                //此处bizType为6
	            authApi.getSmsCode(appId, appKey, phone, "6", new BindTokenListener(BindPhoneNumActivity.this));
            }

        } else if (v.getId() == SsoUtils.getIdResId(context, "sso_bind_phone_Bt")) {
            // Timestamp taken at the tap, so that even the local code-validation failures below
            // report a duration.
            startTime = System.currentTimeMillis();

            this.phone = phoneEt.getText().toString();
            String code = smsCodeEt.getText().toString();
            // Checks run in order: empty number, malformed number, empty code, then a code shorter
            // than 6 characters. Phone errors only show a tip, while code errors also report a
            // FAIL event. For example, "12345" shows the tip, moves focus to the code field and
            // reports a failure.
            if (StringUtils.isEmpty(this.phone)) {
                showTip("请输入正确的手机号码");
            } else if (!StringUtils.isPhoneNumber(this.phone)) {
                showTip("请输入正确的手机号码");
            } else if (TextUtils.isEmpty(code)) {
                showTip("请输入正确的短信验证码");
                EventReporter.reportAuthEvent(context, phone, startTime, System.currentTimeMillis(), GetResultStatus.FAIL, ActionResultCode.FAIL, "请输入正确的短信验证码");
            } else if (!TextUtils.isEmpty(code) && code.length() < 6) {
                showTip("请输入正确的短信验证码");
                smsCodeEt.requestFocus();
                EventReporter.reportAuthEvent(context, phone, startTime, System.currentTimeMillis(), GetResultStatus.FAIL, ActionResultCode.FAIL, "请输入正确的短信验证码");
            } else {
                // Binding needs both the API and a non-empty UserName. The loading dialog is shown
                // before the call, and BindPhoneTokenListener gets the result. Without these, the
                // attempt is only logged and the user sees nothing.
                if (null != authApi && !TextUtils.isEmpty(this.UserName)) {
                    showLoadingDefault();
                    authApi.bindNewPhone(appId, appKey, this.UserName, phone, code,
                            new BindPhoneTokenListener(BindPhoneNumActivity.this));
                } else {
                    SdkLog.warnTagged("BindPhoneNumActivity",  "mAuthnHelper or userName  is null");
                }

            }
        }
    }

    /**
     * Known codes map to fixed texts. For example, 103142 and 103265 give the already-bound text,
     * and 103108 or 103109 give the SMS-code text, whatever the JSON holds. 102101, 102102 and
     * unlisted codes use the response's resultString. An unlisted code with a null jsonResult
     * returns null.
     */
    private static String getErrorText(int resultCode, JSONObject jsonResult) {
        String resultText = null;

        switch (resultCode) {
            case 103142:
            case 103265:
                resultText = "该手机号码已被其他用户绑定";
                break;

            case 103108:
            case 103109:
                resultText = "请输入正确的短信验证码";
                break;

            case 103103:
                resultText = "   手机号码未注册";
                break;
            case 103106:
                resultText = "请输入正确的手机号码";
                break;

            case 102101:
            case 102102:
                resultText = jsonResult.optString("resultString");
                break;

            default:
                if (jsonResult != null) {
                    resultText = jsonResult.optString("resultString");
                }
                break;
        }
        return resultText;
    }

    public static boolean getCounting(BindPhoneNumActivity activity) {
        return activity.isCounting;
    }

    public static boolean setCounting(BindPhoneNumActivity activity, boolean isCounting) {
        activity.isCounting = isCounting;
        return isCounting;
    }

    public static int getMaxCountdown(BindPhoneNumActivity activity) {
        return activity.maxCountdown;
    }

    /**
     * 根据返回码展示相应的消息框
     *
     * @param resultCode
     * @param msg
     */
    public static void showErrorByCode(BindPhoneNumActivity handle, final BindPhoneNumActivity bindPhoneNumActivity, int resultCode, String msg) {
        switch (resultCode) {
            case 103103:

            case 103265:	    // 手机号已绑定
            case 103142:	    // 手机号已绑定
                handle.showTip(msg);
                break;

            case 103511:
            	bindPhoneNumActivity.smsLimitDialog = new SmsLimitDialog(bindPhoneNumActivity);
            	bindPhoneNumActivity.smsLimitDialog.show();
                break;

            case 103510:
            	bindPhoneNumActivity.smsLimitDialog = new SmsLimitDialog(bindPhoneNumActivity, msg);
            	bindPhoneNumActivity.smsLimitDialog.show();
                break;

            case 103109:  // 验证码错误
            case 103108:  //  验证码错误
                handle.showTip(msg);
                break;

            case 103106: // 手机号格式错误
                handle.showTip(msg);
                break;

            default:
            	bindPhoneNumActivity.errorDialog = new MessageDialog(bindPhoneNumActivity, msg);
            	bindPhoneNumActivity.errorDialog.show();
        }
    }

    /**
     * A null response sends message 22 with no text and reports a failure using the SMS-code text.
     * Each later send is skipped when handle is null.
     */
    public static void handleBindResult(BindPhoneNumActivity activity, JSONObject jsonResult) {
        if (jsonResult == null) {
            Message msg = Message.obtain();
            msg.what = 22;
            if (null != activity.handle) {
                activity.handle.sendMessage(msg);
            }

            EventReporter.reportAuthEvent(activity.context, activity.phone, activity.startTime,
                            System.currentTimeMillis(), GetResultStatus.FAIL,
                            ActionResultCode.FAIL, "请输入正确的短信验证码");
        } else {
            // optInt falls back to -1 when resultCode is missing. That sends the response to the
            // final branch with arg1 = -1 and the resultString text.
            int resultCode = jsonResult.optInt("resultCode", -1);

            // These codes send message 22 carrying the mapped text and report a failed event.
            if (resultCode == 102220 || resultCode == 102221 || resultCode == 102222 || resultCode == 102102) {
                Message msg = Message.obtain();
                msg.what = 22;
                String errMsg = getErrorText(resultCode, jsonResult);
                msg.obj = errMsg;

                if (null != activity.handle) {
                    activity.handle.sendMessage(msg);
                }

                EventReporter.reportAuthEvent(activity.context, activity.phone, activity.startTime,
                                System.currentTimeMillis(), GetResultStatus.FAIL,
                                ActionResultCode.FAIL, errMsg);
            } else if (resultCode == 102102 || resultCode == 102101) {
                // Message 23 carries the text, but no auth event is reported on this path.
                Message msg = Message.obtain();
                msg.what = 23;
                msg.obj = getErrorText(resultCode, jsonResult);
                if (null != activity.handle) {
                    activity.handle.sendMessage(msg);
                }

            } else if (resultCode == 102000) {
                // 102000 sends message 20 and reports SUCCESS with "OK".
                Message msg = Message.obtain();
                msg.what = 20;
                if (null != activity.handle) {
                    activity.handle.sendMessage(msg);
                }

                EventReporter.reportAuthEvent(activity.context, activity.phone, activity.startTime,
                                System.currentTimeMillis(), GetResultStatus.SUCCESS,
                                ActionResultCode.SUCCESS, "OK");
                // Cleared so a later attempt cannot reuse the old start time.
                activity.startTime = 0;
            } else {
                Message msg = Message.obtain();
                msg.what = 21;
                // Every other code sends message 21 with the raw code in arg1 and the mapped text
                // in obj, then reports a failure.
                msg.arg1 = resultCode;
                String errMsg = getErrorText(resultCode, jsonResult);
                msg.obj = errMsg;

                if (null != activity.handle) {
                    activity.handle.sendMessage(msg);
                }
                EventReporter.reportAuthEvent(activity.context, activity.phone, activity.startTime,
                                System.currentTimeMillis(), GetResultStatus.FAIL,
                                ActionResultCode.FAIL, errMsg);
            }
        }
    }

    /**
     * Post-decrement: it returns the value before lowering it. With countdown at 60, it returns 60
     * and leaves 59.
     */
    public static int decrementCountdown(BindPhoneNumActivity activity) {
        return activity.countdown--;
    }

    public static CircleButton getSmsButton(BindPhoneNumActivity activity) {
        return activity.smsButton;
    }

    public static CircleButton getSubmitButton(BindPhoneNumActivity activity) {
        return activity.submitButton;
    }

    public static Timer getTimer(BindPhoneNumActivity activity) {
        return activity.timer;
    }

    public static String getPhone(BindPhoneNumActivity activity) {
        return activity.phone;
    }

    public static ErrorMessageDialog getLoadingDialog(BindPhoneNumActivity activity) {
        return activity.loadingDialog;
    }
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();

        // Cancelling stops pending countdown ticks after the activity is gone.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    	
        if (handle != null) {
        	// A null token removes every queued message and callback, so late bind or SMS results
        	// are not handled against destroyed views.
        	handle.removeCallbacksAndMessages(null);
        }

        // Showing dialogs are dismissed, because a dialog left open on a destroyed activity leaks
        // its window.
        if (null != loadingDialog) {
            if (loadingDialog.isShowing()) {
            	loadingDialog.dismiss();
            }
        }

        if (null != errorDialog) {
        	if (errorDialog.isShowing()) {
        		errorDialog.dismiss();
        	}
        }
    }
}
