/*
 * Runs an SMS login screen: the user enters a phone number, requests a code, types the code and
 * logs in with both. onClick checks the input and passes listener objects built with this activity
 * to the auth API; handleSmsLoginResult and handleErrorCode turn responses into Messages for
 * SmsLoginHandler, dialogs or tips. A response with code 102000 and a token starts SmsLoginThread,
 * and a later result reaches handleAsyncResult. The static accessors give code outside the class
 * access to private state such as the countdown, timer, buttons and flags, and onLoginScreen
 * decides whether leaving shows a toast.
 */
package com.cmcc.migusso.sdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.cmcc.migusso.sdk.auth.MiguAuthApi;
import com.cmcc.migusso.sdk.auth.MiguAuthFactory;
import com.cmcc.migusso.sdk.common.TokenProcess;
import com.cmcc.migusso.sdk.view.CircleButton;
import com.cmcc.migusso.sdk.view.ClearEditText;
import com.cmcc.migusso.sdk.view.TitleBar;
import com.zendarel.uem.statistics.other.AuthAgent;
import com.zendarel.uem.statistics.other.ULoginType;

import java.util.Timer;

import app.auth.ActionResultCode;
import app.auth.SmsLoginChangePasswordCallback;
import app.auth.EventReporter;
import app.auth.GetResultStatus;
import app.auth.SmsLoginCancelListener;
import app.auth.LoginInputWatcher;
import app.auth.MessageDialog;
import app.auth.SdkConfig;
import app.auth.SdkLog;
import app.auth.SmsLoginSetPasswordCallback;
import app.auth.SmsCodeListener;
import app.auth.SmsLimitDialog;
import app.auth.SmsLoginCloseListener;
import app.auth.SmsLoginHandler;
import app.auth.SmsLoginTextWatcher;
import app.auth.SmsLoginThread;
import app.auth.SmsLoginTokenListener;
import app.auth.SsoUtils;
import app.auth.StringUtils;
import app.auth.ThirdLoginDialog;

import org.json.JSONObject;

public class SmsLoginActivity extends SsoBaseActivity implements View.OnTouchListener{
    private static final String TAG = "SmsLoginActivity";

    private CircleButton getSmsButton, loginButton;
    private ClearEditText phoneEdit, smsCodeEdit;
    private TokenProcess tokenProcess;
    private TitleBar titleBar;
    private MiguAuthApi authApi;
    private SmsLoginHandler handler;
    /**
     * Both are read from the edit fields at click time rather than kept in step with typing.
     */
    private String phoneNumber, smsCode;
    /**
     * Set when the launching intent supplied a valid number; also writable through
     * setPhoneFromIntent.
     */
    private boolean phoneFromIntent = false;
    /**
     * Assigned only through setCountDownTimer; onDestroy cancels it so no tick runs after the
     * activity is gone.
     */
    private Timer countDownTimer;
	private boolean counting = false;
	private MessageDialog errorDialog = null;
	private SmsLimitDialog verifyDialog = null;
    private ThirdLoginDialog protocolDialog = null;

    /**
     * The countdown starts at 60 seconds; remainingSeconds starts equal to it and is changed
     * through the static helpers.
     */
    private int totalCountdown = 60;
    private int remainingSeconds = totalCountdown;
    /**
     * Taken when the login button is pressed, before validation, so failed checks still report a
     * start time in the auth event.
     */
    private long loginStartTime;
    /**
     * Set true on every onResume and cleared on deliberate exits (back key, successful login,
     * return from request 54, code 103510), so onPause only shows its toast when the user leaves
     * any other way.
     */
    private boolean onLoginScreen = true;
    private boolean optionEnabled = false;

    /**
     * Both are filled from a successful token response and read later by showProtocolDialog.
     */
    private String implicitFlag = null;
    private String resultString = null;

    @Override
    protected final void initData() {
        appId = SdkConfig.getInstance().appId;
        appKey = SdkConfig.getInstance().appSecret;
        authApi = MiguAuthFactory.createMiguApi(SmsLoginActivity.this);
        handler = new SmsLoginHandler(SmsLoginActivity.this);
        tokenProcess = SdkConfig.getInstance().tokenProcess;
        optionEnabled = SdkConfig.getInstance().cancelable;
    }

    @Override
	protected final void handleAsyncResult(JSONObject response) {
        if(response == null) {
            // A null response posts a message whose what keeps the Message default of 0, not the
            // 0x14 used for a failed result below.
            Message message = Message.obtain();
            message.obj = new String("");
            if(handler != null) {
                handler.sendMessage(message);
            }
        } else {
            SdkLog.debugTagged(TAG + " handleAsyncResult", response.toString());
            boolean result = response.optBoolean("result");
            String errorString = response.optString("errorString");
            Message msg = Message.obtain();
            if (result) {
                // Cleared before the screen closes on success so onPause shows no leave toast.
                onLoginScreen = false;
                dismissLoading();
                msg.what = 16;
            } else {

                msg.what = 0x14;
                if (!TextUtils.isEmpty(errorString)) {
                    msg.obj = errorString;
                } else {
                    msg.obj = new String("");
                }
            }
            // afterLogin gets every non-null response, success or failure, before the handler
            // message is posted.
            if (tokenProcess != null) {
                tokenProcess.afterLogin(response);
            }
            if(handler != null) {
                handler.sendMessage(msg);
            }
        }
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        SdkLog.debugTagged(TAG, "onActivityResult  requestCode : " + requestCode + " resulCode : " + resultCode);
        switch (requestCode) {
            // For request 54 the activity reports RESULT_OK and finishes whatever result code the
            // child returned.
            case 54:
                if(resultCode == Activity.RESULT_OK){
                    SdkLog.debugTagged(TAG, "BACK FROM CHANGEPASSWORDACTIVITY SUCCESS.");
                } else {
                    SdkLog.debugTagged(TAG, "BACK FROM CHANGEPASSWORDACTIVITY CANCEL.");
                }
                // Must be cleared before finish() so the onPause that follows shows no leave
                // toast.
                onLoginScreen = false;
                setResult(Activity.RESULT_OK);
                finish();
                break;
            default:
                break;
        }
    }

	@Override
    public void onClick(View v) {

		if (v.getId() == SsoUtils.getIdResId(this, "sso_smsmlogin_getsms_btn")) {
			// The rapid-click guard applies only to the SMS button, not to the login button.
			if (!SsoUtils.isRapidClick()) {
				phoneNumber = phoneEdit.getText().toString();
				if (StringUtils.isBlank(phoneNumber)) {
					showTip("请输入正确的手机号码");
				} else if (!StringUtils
						.isPhoneNumber(phoneNumber)) {
					showTip("请输入正确的手机号码");
				} else if(authApi!=null){
					// Disabled before the request to block repeat sends; nothing in this method
					// enables it again.
					getSmsButton.setEnabled(false);
					authApi.getSmsCode(appId, appKey, phoneNumber, "3", new SmsCodeListener(SmsLoginActivity.this));
				}
			}
		} else if (v.getId() == SsoUtils.getIdResId(this, "sso_smsmlogin_login_btn")) {
			// Recorded first so every branch below, including the validation failures, reports the
			// same start time.
			loginStartTime = System.currentTimeMillis();
			phoneNumber = phoneEdit.getText().toString();
			smsCode = smsCodeEdit.getText().toString();
			if (StringUtils.isBlank(phoneNumber)) {
				showTip("请输入正确的手机号码");
			} else if (!StringUtils
					.isPhoneNumber(phoneNumber)) {
				showTip("请输入正确的手机号码");
			} else if (TextUtils.isEmpty(smsCode)) {
				showTip("");
				EventReporter.reportAuthEvent(context, phoneNumber, loginStartTime, System.currentTimeMillis(), GetResultStatus.FAIL,
						ActionResultCode.FAIL, "");
			} else if (!TextUtils.isEmpty(smsCode) && smsCode.length() < 6) {
				showTip("");
				smsCodeEdit.requestFocus();
				EventReporter.reportAuthEvent(context, phoneNumber, loginStartTime, System.currentTimeMillis(), GetResultStatus.FAIL,
						ActionResultCode.FAIL, "");
			} else if (authApi == null) {
				SdkLog.errorTagged(TAG, "authnHelper is null");
			} else {
				showLoading("");
				setLoadingCancelable(false);
				progressDialog.setOnCancelListener(new SmsLoginCancelListener(this));
				// Login type 3 sends the phone number with the SMS code; the result goes to
				// SmsLoginTokenListener.
				authApi.getAccessTokenByCondition(appId, appKey, 3, phoneNumber, smsCode, new SmsLoginTokenListener(SmsLoginActivity.this));
				AuthAgent.authInfoChange(getApplicationContext(),phoneNumber,ULoginType.PHONE,"UnionSDK-20AndriodV2.5.3");
			}
		}
	}
	
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		// The base onCreate runs initData, sets context and pushes the activity onto ActivityStack
		// before any view is created here.
		super.onCreate(savedInstanceState);
		setContentView(SsoUtils.getLayoutId(this, "sso_activity_smslogin"));
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        titleBar = (TitleBar) findViewById(SsoUtils.getIdResId(this, "sso_smslogin_title_bar"));
		phoneEdit = (ClearEditText) findViewById(
				SsoUtils.getIdResId(this, "sso_smslogin_username_edt"));
		smsCodeEdit = (ClearEditText) findViewById(
                SsoUtils.getIdResId(this, "sso_smslogin_smscode_edt"));
		getSmsButton = (CircleButton) findViewById(
				SsoUtils.getIdResId(this, "sso_smsmlogin_getsms_btn"));
		loginButton = (CircleButton) findViewById(
				SsoUtils.getIdResId(this, "sso_smsmlogin_login_btn"));
		// Both buttons start disabled; the get-code button is enabled at once only when the
		// intent's INPUT_PHONENUMBER passes the phone check.
		getSmsButton.setEnabled(false);
		loginButton.setEnabled(false);
		String phone = getIntent().getStringExtra("INPUT_PHONENUMBER");
		if(phone != null && StringUtils.isPhoneNumber(phone)){
			phoneEdit.setText(phone);
			phoneFromIntent = true;
			getSmsButton.setEnabled(true);
		}
		titleBar.setOnBackClickListener(new SmsLoginCloseListener(SmsLoginActivity.this));
		phoneEdit.addTextChangedListener(new SmsLoginTextWatcher(SmsLoginActivity.this));
		smsCodeEdit.addTextChangedListener(new LoginInputWatcher(SmsLoginActivity.this));
		getSmsButton.setOnClickListener(this);
		loginButton.setOnClickListener(this);
		phoneEdit.setOnTouchListener(this);
		smsCodeEdit.setOnTouchListener(this);
	}

	@Override
	protected void onDestroy() {
        super.onDestroy();
		// Nulling authApi makes later clicks skip the API calls, and clearing the handler queue
		// stops pending messages from reaching a destroyed activity.
		authApi = null;
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
		}
		if (countDownTimer != null) {
			countDownTimer.cancel();
			countDownTimer = null;
		}
        if (errorDialog != null && errorDialog.isShowing()) {
            errorDialog.dismiss();
        }
	}

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A repeat count of 0 limits this to the first key-down of a press, not the auto-repeated
        // ones.
        if((keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME)
                && event.getRepeatCount() == 0) {
            onLoginScreen = false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        if(onLoginScreen) {
            Toast.makeText(getApplicationContext(), "您已离开登录界面", Toast.LENGTH_SHORT).show();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        onLoginScreen = true;
        super.onResume();
    }

    @Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}


    /**
     * Codes are grouped into an error dialog, a tip or an SmsLimitDialog; dialogs are stored in
     * target's fields so onDestroy can dismiss errorDialog. Code 103510 also clears onLoginScreen
     * and passes the message to the limit dialog, while 103511 builds it without one. The default
     * case passes instance itself as the context instead of instance.context, which the base
     * onCreate sets to the same activity.
     */
    public static void handleErrorCode(SmsLoginActivity instance, SmsLoginActivity target, int code, String errorMessage){
        switch (code) {
            case 102101:
            case 102102:
            case 102220:
            case 102221:
            case 102222:
                target.errorDialog = new MessageDialog(instance.context, errorMessage);
                target.errorDialog.show();
                break;
            case 103103:
                instance.showTip(errorMessage);
                break;
            case 103106:
                instance.showTip(errorMessage);
                break;
            case 103108:
            case 103109:
                target.errorDialog = new MessageDialog(instance.context, errorMessage);
                target.errorDialog.show();
                break;
            case 103510:
                target.onLoginScreen = false;
                target.verifyDialog = new SmsLimitDialog(target, errorMessage);
                target.verifyDialog.show();
                break;
            case 103511:
                target.verifyDialog = new SmsLimitDialog(target);
                target.verifyDialog.show();
                break;
            default:
                target.errorDialog = new MessageDialog(instance, errorMessage);
                target.errorDialog.show();
                break;
        }
    }

    /**
     * A null response posts failure code 0x14, reports a failed auth event and broadcasts result
     * 1. Any other response first broadcasts its resultCode (-1 when absent) and resultString,
     * then branches on the code.
     */
    public static void handleSmsLoginResult(SmsLoginActivity instance, JSONObject response) {
        if (response == null) {
            Message msg = Message.obtain();
            msg.what = 0x14;
            msg.obj = new String("");
            if (instance.handler != null) {
                instance.handler.sendMessage(msg);
            }
            EventReporter.reportAuthEvent(instance.context, instance.phoneNumber, instance.loginStartTime, System.currentTimeMillis(),
                    GetResultStatus.FAIL, ActionResultCode.FAIL, "");
            SsoUtils.broadcastEvent(instance.context, "", instance.phoneNumber, 1, "");
        } else {
            SdkLog.debugTagged(TAG, "json resultCode : " + response.optInt("resultCode", -1));
            int resultCode = response.optInt("resultCode", -1);
            SsoUtils.broadcastEvent(instance.context, "", instance.phoneNumber, resultCode, response.optString("resultString"));

            if (resultCode == 102000) {
                // 取到token
                String TOKEN_ID = response.optString("token", null);
                // A 102000 response without a token posts failure code 0x14 but, unlike the other
                // failures, reports no auth event.
                if (TextUtils.isEmpty(TOKEN_ID)) {
                    Message msg = Message.obtain();
                    msg.what = 0x14;
                    msg.obj = new String("");
                    if (instance.handler != null) {
                        instance.handler.sendMessage(msg);
                    }
                } else {
                    // Stored before the thread starts because showProtocolDialog reads these
                    // fields later to choose and fill its dialog.
                    instance.resultString = response.optString("resultString", null);
                    instance.implicitFlag = response.optString("implicit", null);
                    SmsLoginThread smsLoginThread = new SmsLoginThread(instance, TOKEN_ID);
                    smsLoginThread.start();
                }
            } else {
                Message msg = Message.obtain();
                msg.what = 0x14;
                msg.arg1 = resultCode;
                // The local text wins when there is one; for example 103106 shows the local
                // phone-number message, while 103108 maps to an empty string, so the server's
                // resultString is shown and reported instead.
                String errorText = buildErrorMessage(resultCode);
                if(TextUtils.isEmpty(errorText)) {
                    msg.obj = response.optString("resultString");
                } else {
                    msg.obj = errorText;
                }
                if (instance.handler != null) {
                    instance.handler.sendMessage(msg);
                }
                EventReporter.reportAuthEvent(instance.context, instance.phoneNumber, instance.loginStartTime, System.currentTimeMillis(),
                        GetResultStatus.FAIL, ActionResultCode.FAIL,
                        String.valueOf(msg.obj));
            }
        }
    }

    /**
     * Public entry to the private code-to-text lookup.
     */
    public static String getErrorMessage(int code) {
        return buildErrorMessage(code);
    }

    /**
     * @param code
     *            errcode
     * @return errmsg
     */
    private static String buildErrorMessage(int code) {
        String msg;
        // Only 103103 and 103106 have local text; every other code, including 103108 and 103109,
        // yields an empty string, which callers read as "use the server text".
        switch (code) {
            case 103103:
                msg = "   手机号码未注册";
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
        }
        return msg;
    }

    public static int setRemainingSeconds(SmsLoginActivity instance, int seconds) {
        instance.remainingSeconds = seconds;
        // Returns its argument, not a re-read field.
        return seconds;
    }

    public static ClearEditText getPhoneEdit(SmsLoginActivity instance) {
        return instance.phoneEdit;
    }

    public static Timer setCountDownTimer(SmsLoginActivity instance, Timer countDownTimer) {
        instance.countDownTimer = countDownTimer;
        return instance.countDownTimer;
    }

    public static boolean setPhoneFromIntent(SmsLoginActivity instance, boolean phoneFromIntent) {
        instance.phoneFromIntent = phoneFromIntent;
        return phoneFromIntent;
    }

    public static boolean markLeftLoginScreen(SmsLoginActivity instance) {
        instance.onLoginScreen = false;
        // Always returns false, since it returns the field it has just cleared.
        return instance.onLoginScreen;
    }

    public static boolean setCounting(SmsLoginActivity instance, boolean counting) {
        instance.counting = counting;
        return instance.counting;
    }

    public static boolean isPhoneFromIntent(SmsLoginActivity instance) {
        return instance.phoneFromIntent;
    }

    public static int getRemainingSeconds(SmsLoginActivity instance) {
        return instance.remainingSeconds;
    }

    public static int getTotalCountdown(SmsLoginActivity instance) {
        return instance.totalCountdown;
    }

    public static CircleButton getSmsButtonOf(SmsLoginActivity instance) {
        return instance.getSmsButton;
    }

    public static boolean isCounting(SmsLoginActivity instance) {
        return instance.counting;
    }

    public static CircleButton getLoginButton(SmsLoginActivity instance) {
        return instance.loginButton;
    }

    public static SmsLoginHandler getHandler(SmsLoginActivity instance) {
        return instance.handler;
    }

    public static Timer getCountDownTimer(SmsLoginActivity instance) {
        return instance.countDownTimer;
    }

    public static TokenProcess getTokenProcess(SmsLoginActivity instance) {
        return instance.tokenProcess;
    }

    public static boolean isOptionEnabled(SmsLoginActivity instance) {
        return instance.optionEnabled;
    }

    public static String getPhoneNumber(SmsLoginActivity instance) {
        return instance.phoneNumber;
    }

    public static long getLoginStartTime(SmsLoginActivity instance) {
        return instance.loginStartTime;
    }

    public static long resetLoginStartTime(SmsLoginActivity instance) {
        // Sets the start time to 0 and returns that 0.
        instance.loginStartTime = 0;
        return instance.loginStartTime;
    }

    /**
     * 返回递减前的剩余秒数
     */
    public static int decrementRemainingSeconds(SmsLoginActivity instance) {
        // Starting from 60, a call returns 60 and leaves 59, so a caller that stops at 0 has shown
        // 60 values.
        return instance.remainingSeconds--;
    }

    public static String getResultString(SmsLoginActivity instance) {
        return instance.resultString;
    }

    public static String getImplicitFlag(SmsLoginActivity instance) {
        return instance.implicitFlag;
    }

    /**
     * An implicit flag of "0" shows the dialog with the change-password callback and "1" with the
     * set-password callback; null or any other value shows nothing. It depends on
     * handleSmsLoginResult having stored resultString and implicitFlag first.
     */
    public static void showProtocolDialog(SmsLoginActivity instance) {
        if ("0".equals(instance.implicitFlag)) {
            instance.protocolDialog = new ThirdLoginDialog(instance,
                    instance.resultString, "", new SmsLoginChangePasswordCallback(instance));
            instance.protocolDialog.show();
        } else if ("1".equals(instance.implicitFlag)) {
            instance.protocolDialog = new ThirdLoginDialog(instance,
                    instance.resultString, "", new SmsLoginSetPasswordCallback(instance));
            instance.protocolDialog.show();
        }
    }

}
