/*
 * Drives a phone-number registration screen: the user enters a phone number, requests an SMS code,
 * then enters the code and a password, and the screen submits a registration through authApi and
 * can then log in with the same phone and password. Text watchers track which fields are filled
 * and enable the SMS and register buttons, and onClick validates the fields locally before any
 * request is made. Asynchronous results arrive at listener classes built with this activity; they
 * read and change its state through the static accessors and post messages to
 * RegisterMessageHandler. A non-empty token goes to RegisterTokenThread, and handleAsyncResult
 * passes the final JSON to tokenProcess.
 */
package com.cmcc.migusso.sdk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.cmcc.migusso.sdk.auth.MiguAuthApi;
import com.cmcc.migusso.sdk.auth.MiguAuthFactory;
import com.cmcc.migusso.sdk.common.TokenProcess;
import com.cmcc.migusso.sdk.view.CircleButton;
import com.cmcc.migusso.sdk.view.ClearEditText;
import com.cmcc.migusso.sdk.view.PasswordEditText;
import com.cmcc.migusso.sdk.view.TitleBar;

import java.util.Timer;

import app.auth.ActionResultCode;
import app.auth.EventReporter;
import app.auth.GetResultStatus;
import app.auth.MessageDialog;
import app.auth.RegisterAuthTokenListener;
import app.auth.RegisterBackListener;
import app.auth.RegisterCancelListener;
import app.auth.RegisterInputWatcher;
import app.auth.RegisterMessageHandler;
import app.auth.RegisterResultTokenListener;
import app.auth.RegisterSmsTokenListener;
import app.auth.RegisterTokenThread;
import app.auth.SdkConfig;
import app.auth.SdkLog;
import app.auth.SmsLimitDialog;
import app.auth.SsoUtils;
import app.auth.StringUtils;

import org.json.JSONObject;

/**
 * Acts as the TextWatcher for the phone and SMS fields and as the touch listener for all three
 * fields; onClick handles the three clickable views.
 */
public class RegisterActivity extends SsoBaseActivity implements TextWatcher, View.OnTouchListener{
	private TitleBar titleBar;
	private MessageDialog errorDialog = null;
	private SmsLimitDialog protocolDialog = null;
	private RegisterMessageHandler handler;
	private ClearEditText phoneEdit;
	private ClearEditText smsCodeEdit;
	private PasswordEditText passwordEdit;
	private CircleButton getSmsButton;
	private CircleButton registerButton;
	private TextView protocolText;
	// 手机号是否输入
	private boolean phoneFilled = false;
	// 短信验证码是否输入
	private boolean smsFilled = false;
	// 密码是否输入
	private boolean pwdFilled = false;
	/**
	 * Taken from SdkConfig in initData; when it is null, handleAsyncResult only logs and posts
	 * nothing.
	 */
	private TokenProcess tokenProcess;
    private String phone;
	private String smsCode;
	private String password;
	// 是否正在注册
	private boolean registering = true;
	// 验证码发送计时
	private int countdown = 60;
	//验证码发送计时总时间
	private final int smsCountdownTotal = 60;
	/**
	 * Assigned only through setTimer by outside classes; onDestroy cancels it and drops the
	 * reference.
	 */
	private Timer timer;
	private MiguAuthApi authApi;

	// 供外部回调类访问的方法
	public static int setCountdown(RegisterActivity activity, int countdown) {
		activity.countdown = countdown;
		return countdown;
	}

	public static ClearEditText getPhoneEdit(RegisterActivity activity) {
		return activity.phoneEdit;
	}

	/**
	 * 根据错误码获取提示文案
	 */
	public static String getErrorMessage(int resultCode) {
		// Covers the same codes that showRegisterError treats as input errors; any other code,
		// e.g. 102101, yields the empty string, so callers must check for empty before showing it.
		String message;
		switch (resultCode) {
		case 103106:
			message = "请输入正确的手机号码";
			break;
		case 103108:
		case 103109:
			message = "短信验证码输入有误";
			break;
		case 103131:
			message = " 您的密码过于简单，请重新输入";
			break;
		case 103265:
			message = "该手机号码已注册,请直接登录或重置密码";
			break;
		case 103266:
			message = "密码格式有误，请输入6至16位的数字、字母或字符";
			break;
		default:
			message = "";
			break;
		}
		return message;
	}

	public static Timer setTimer(RegisterActivity activity, Timer timer) {
		activity.timer = timer;
		return timer;
	}

	/**
	 * 错误处理
	 */
	public static void showRegisterError(RegisterActivity activity, RegisterActivity instance, int resultCode,
			String result) {
		// Chooses between a modal MessageDialog and a tip: the five 1021xx/1022xx codes, 103108
		// and any unlisted code open a dialog, the input-format codes show a tip, and the two
		// 1035xx codes open a SmsLimitDialog.
		switch (resultCode) {
		case 102101:
		case 102102:
		case 102220:
		case 102221:
	    case 102222:{
				instance.errorDialog = new MessageDialog(activity.context, result);
				instance.errorDialog.show();
			break;
		}
		case 103106: {
			activity.showTip(result);
			break;
		}
		// 短信验证码有误
		case 103108: {
			instance.errorDialog = new MessageDialog(activity.context, result);
			instance.errorDialog.show();
			break;
		}
		// 验证码为空或格式有误
		case 103109: {
			activity.showTip(result);
			break;
		}
		// 密码安全级别太低
		case 103131: {
			activity.showTip(result);
			break;
		}
		// 用户已存在
		case 103265: {
			activity.showTip(result);
			// Code 37 with the phone as an extra is set only when the stored phone passes the
			// phone check; the caller receives it only once the activity finishes, which this
			// method does not do.
			if (activity.phone != null && StringUtils.isPhoneNumber(activity.phone)) {
				Intent  i = new Intent();
				i.putExtra("ALREADY_REGISTER_USER", activity.phone);
				activity.setResult(37, i);
			}
			break;
		}
		// 密码为空或格式有误
		case 103266: {
			activity.showTip(result);
			break;
		}
		case 103510: {
			// Clearing registering here means a following onPause shows no leave toast; 103511
			// leaves the flag as it is and uses the constructor without a message.
			instance.registering = false;
			instance.protocolDialog = new SmsLimitDialog(instance, result);
			instance.protocolDialog.show();
			break;
		}
		case 103511: {
			instance.protocolDialog = new SmsLimitDialog(instance);
			instance.protocolDialog.show();
			break;
		}
		default: {
			instance.errorDialog = new MessageDialog(activity.context, result);
			instance.errorDialog.show();
			break;
		}
		}
	}

	/**
	 * 处理注册后获取token的结果
	 */
	public static void handleTokenResult(RegisterActivity activity, JSONObject jsonResult) {
		// Each of the three failure paths posts what 22 with a text: a null result, a resultCode
		// other than 102000 (a missing code reads as -1), or an empty token. Only a non-empty
		// token starts RegisterTokenThread, and every send is skipped if handler is null.
		if (jsonResult == null) {
			Message msg = Message.obtain();
			msg.what = 22;
			msg.obj = new String("登录失败");
			if (activity.handler != null)
				activity.handler.sendMessage(msg);
		} else {
			SdkLog.debugTagged("RegisterActivity", "resultCode : " + jsonResult.optInt("resultCode", -1));
			if (jsonResult.optInt("resultCode", -1) != 102000) {
				Message msg = Message.obtain();
				msg.what = 22;
				msg.obj = jsonResult.optString("resultString");
				if (activity.handler != null)
					activity.handler.sendMessage(msg);
			} else {
				String token = jsonResult.optString("token", null);
				if (TextUtils.isEmpty(token)) {
					Message msg = Message.obtain();
					msg.what = 22;
					msg.obj = new String("token为空");
					if (activity.handler != null)
						activity.handler.sendMessage(msg);
				} else {
					new RegisterTokenThread(activity, token).start();
				}
			}
		}
	}

	public static boolean setPhoneFilled(RegisterActivity activity, boolean phoneFilled) {
		activity.phoneFilled = phoneFilled;
		return phoneFilled;
	}

	public static boolean stopLeaveTip(RegisterActivity activity) {
		activity.registering = false;
		return false;
	}

	public static boolean setSmsFilled(RegisterActivity activity, boolean smsFilled) {
		activity.smsFilled = smsFilled;
		return smsFilled;
	}

	public static ClearEditText getSmsCodeEdit(RegisterActivity activity) {
		return activity.smsCodeEdit;
	}

	public static boolean setPwdFilled(RegisterActivity activity, boolean pwdFilled) {
		activity.pwdFilled = pwdFilled;
		return pwdFilled;
	}

	public static PasswordEditText getPasswordEdit(RegisterActivity activity) {
		return activity.passwordEdit;
	}

	public static boolean isPhoneFilled(RegisterActivity activity) {
		return activity.phoneFilled;
	}

	public static int getCountdown(RegisterActivity activity) {
		return activity.countdown;
	}

	public static int getSmsCountdownTotal(RegisterActivity activity) {
		return activity.smsCountdownTotal;
	}

	public static CircleButton getGetSmsButton(RegisterActivity activity) {
		return activity.getSmsButton;
	}

	public static boolean isSmsFilled(RegisterActivity activity) {
		return activity.smsFilled;
	}

	public static boolean isPwdFilled(RegisterActivity activity) {
		return activity.pwdFilled;
	}

	public static CircleButton getRegisterButton(RegisterActivity activity) {
		return activity.registerButton;
	}

	// 返回减一前的计时
	public static int decrementCountdown(RegisterActivity activity) {
		// Postfix decrement: with countdown at 60 this returns 60 and leaves 59.
		return activity.countdown--;
	}

	public static Timer getTimer(RegisterActivity activity) {
		return activity.timer;
	}

	/**
	 * 注册成功后使用手机号和密码登录
	 */
	public static void loginAfterRegister(RegisterActivity activity) {
		// Rechecks the phone and password stored by the last register click rather than reading
		// the fields; when authApi is null, after onDestroy, it does nothing and shows no tip.
		if (TextUtils.isEmpty(activity.phone)) {
			activity.showTip("请输入正确的手机号码");
		} else if (!StringUtils.isPhoneNumber(activity.phone)) {
			activity.showTip("请输入正确的手机号码");
		} else if (TextUtils.isEmpty(activity.password)) {
			activity.showTip("请输入登录密码");
		} else if (activity.authApi != null) {
			activity.showLoadingDefault();
			// The loading dialog is made non-cancelable before the request, so the user cannot
			// dismiss it while the token call runs.
			activity.setLoadingCancelable(false);
			activity.progressDialog.setOnCancelListener(new RegisterCancelListener(activity));
			activity.authApi.getAccessTokenByCondition(activity.appId, activity.appKey, 4, activity.phone,
					activity.password, new RegisterAuthTokenListener(activity));
		}
	}

	public static RegisterMessageHandler getHandler(RegisterActivity activity) {
		return activity.handler;
	}

	public static String getPhone(RegisterActivity activity) {
		return activity.phone;
	}

	public static TokenProcess getTokenProcess(RegisterActivity activity) {
		return activity.tokenProcess;
	}
	

	@Override
	protected final void initData() {
		// Fills the base class's appId and appKey, which every authApi call in this class passes
		// along.
		appId = SdkConfig.getInstance().appId;
		appKey = SdkConfig.getInstance().appSecret;
		// 初始化SDK接口
		authApi = MiguAuthFactory.createMiguApi(this);
		handler = new RegisterMessageHandler(this);
		tokenProcess = SdkConfig.getInstance().tokenProcess;
	}

	@Override
	protected final void handleAsyncResult(JSONObject jsonResult) {
		// On a null result msg.what stays at the 0 set by Message.obtain, while the other failure
		// messages here use 22.
		if (jsonResult == null) {
			Message msg = Message.obtain();
			msg.obj = new String("登录出错");
			if (handler != null)
				handler.sendMessage(msg);
		} else {
			if (tokenProcess == null) {
				SdkLog.errorTagged("RegisterActivity", "tokenProcess is null");
			} else {
				SdkLog.debugTagged("RegisterActivity handleAsyncResult", jsonResult.toString());
				// optBoolean gives false for a missing key, so a JSON without "result" takes the
				// failure branch.
				boolean result = jsonResult.optBoolean("result");
				String errorString = jsonResult.optString("errorString");
				// Both branches hand the full JSON to tokenProcess.afterLogin; on success it runs
				// before message 23 is posted, on failure after message 22.
				if (result == true) {
					tokenProcess.afterLogin(jsonResult);
					if (handler != null){
						handler.sendEmptyMessage(23);
					}
				} else {
					Message msg = Message.obtain();
					msg.what = 22;

					if (!TextUtils.isEmpty(errorString)) {
						msg.obj = errorString;
					} else {
						msg.obj = new String("登录失败");
					}
					if (handler != null)
						handler.sendMessage(msg);
					tokenProcess.afterLogin(jsonResult);

				}
			}
		}
	}


	/*
	 * 输入变化时的动作
	 */
	@Override
	public void afterTextChanged(Editable s) {
		// The flags are recomputed from all three fields rather than from s, so one watcher can
		// serve several fields.
		phoneFilled = !TextUtils.isEmpty(phoneEdit.getText());
		smsFilled = !TextUtils.isEmpty(smsCodeEdit.getText());
		pwdFilled = !TextUtils.isEmpty(passwordEdit.getText());
		// The SMS button is enabled only while countdown sits at its full 60, meaning no countdown
		// is running; at 45, typing keeps it disabled.
		if (phoneFilled && countdown == smsCountdownTotal) {
			getSmsButton.setEnabled(true);
		} else {
			getSmsButton.setEnabled(false);
		}
		if ( phoneFilled && smsFilled && pwdFilled  ) {
			registerButton.setEnabled(true);
		} else {
			registerButton.setEnabled(false);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	/*
	 * 按钮点击的动作
	 */
	@Override
	public void onClick(View v) {
		// View IDs are looked up by resource name at each click, since the layout is loaded by
		// name in onCreate.
		if (v.getId() ==  SsoUtils.getIdResId(this, "sso_register_getsms_btn")) {
			// 获取验证码点击时，检测手机号码，并提示错误
			if(SsoUtils.isRapidClick()){
				return;
			}
			phone = phoneEdit.getText().toString();
			if (StringUtils.isEmpty(phone)) {
				showTip("请输入正确的手机号码");
				phoneEdit.requestFocus();
			} else if (!StringUtils.isPhoneNumber(phone)) {
				showTip("请输入正确的手机号码");
				phoneEdit.requestFocus();
			} else if (authApi == null) {
				SdkLog.errorTagged("RegisterActivity", "authnHelper is null.");
			} else {
				// Disabled before the request so another tap cannot send a second code while this
				// one is pending.
				getSmsButton.setEnabled(false);
				authApi.getSmsCode(appId, appKey, phone, "1",
						  new RegisterSmsTokenListener(this));
			}
		} else if (v.getId() ==  SsoUtils.getIdResId(this, "sso_register_btn")) {
			// startTime goes both to EventReporter and to RegisterResultTokenListener, so each can
			// report the time from this click.
			long startTime = System.currentTimeMillis() ;
			// 注册按钮点击时，检测各输入框，有错误则提示
			phone = phoneEdit.getText().toString();
			smsCode = smsCodeEdit.getText().toString();
			password = passwordEdit.getText().toString();

			// Checks run in order and the first failure wins; only the two SMS code failures are
			// reported to EventReporter.
			if (TextUtils.isEmpty(phone)) {
				showTip("请输入正确的手机号码");
				phoneEdit.requestFocus();
			} else if (!StringUtils.isPhoneNumber(phone)) {
				showTip("请输入正确的手机号码");
				phoneEdit.requestFocus();
			} else if (TextUtils.isEmpty(smsCode)) {
				showTip("短信验证码输入有误");
				smsCodeEdit.requestFocus();
				EventReporter.reportAuthEvent(context,phone, startTime, System.currentTimeMillis(), GetResultStatus.FAIL, ActionResultCode.FAIL, "短信验证码输入有误");
			}else if(!TextUtils.isEmpty(smsCode) && smsCode.length() < 6){
				showTip("短信验证码输入有误");
				smsCodeEdit.requestFocus();
				EventReporter.reportAuthEvent(context,phone, startTime, System.currentTimeMillis(), GetResultStatus.FAIL, ActionResultCode.FAIL, "短信验证码输入有误");
			} else if (TextUtils.isEmpty(password)) {
				showTip("密码格式有误，请输入6至16位的数字、字母或字符");
				passwordEdit.requestFocus();
			} else if (!StringUtils.isPasswordLength(password)) {
				showTip("密码格式有误，请输入6至16位的数字、字母或字符");
				passwordEdit.requestFocus();
			}  else if (authApi == null) {
				SdkLog.errorTagged("RegisterActivity", "authnHelper is null");
			} else {

				// 显示登录等待对话框
				showLoadingDefault();
				setLoadingCancelable(false);
					// The values sent are the ones just read into the fields, which
					// loginAfterRegister later reuses for the login.
					authApi.registerUser(appId, appKey, phone, password, smsCode, 
						  new RegisterResultTokenListener(this, startTime));
			}
		}else if(v.getId() == SsoUtils.getIdResId(this, "sso_regiter_protocal_tv")){
			//读取用户协议
			registering = false;
			startActivity(new Intent(RegisterActivity.this, UserProtocolActivity.class));
		}
	}

	/*
	 * 创建，初始化，绑定监听器
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 初始化注册界面布局
		setContentView(SsoUtils.getLayoutId(this, "sso_activity_register"));
		// Keeps the soft keyboard shown on entry, since every step starts with typing.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		// 初始化界面控件
		titleBar = (TitleBar) this.findViewById(SsoUtils.getIdResId(this, "sso_register_title_bar"));
		phoneEdit = (ClearEditText) this.findViewById(SsoUtils.getIdResId(this, "sso_register_username_edt"));
		smsCodeEdit = (ClearEditText) this.findViewById(SsoUtils.getIdResId(this, "sso_register_smscode_edt"));
		getSmsButton = (CircleButton) this.findViewById(SsoUtils.getIdResId(this, "sso_register_getsms_btn"));
		passwordEdit = (PasswordEditText) this.findViewById(SsoUtils.getIdResId(this, "sso_register_pwd_edt"));
		registerButton = (CircleButton) this.findViewById(SsoUtils.getIdResId(this, "sso_register_btn"));
		protocolText = (TextView) this.findViewById(SsoUtils.getIdResId(this, "sso_regiter_protocal_tv"));

		// Both buttons start disabled; afterTextChanged is the only code here that enables them.
		getSmsButton.setEnabled(false);
		registerButton.setEnabled(false);

		// 绑定监听器
		titleBar.setOnBackClickListener(new RegisterBackListener(this));
		
		getSmsButton.setOnClickListener(this);
		registerButton.setOnClickListener(this);
		protocolText.setOnClickListener(this);
		
		phoneEdit.setOnTouchListener(this);
		smsCodeEdit.setOnTouchListener(this);
		passwordEdit.setOnTouchListener(this);

		phoneEdit.addTextChangedListener(this);
		smsCodeEdit.addTextChangedListener(this);
		// The password field uses RegisterInputWatcher instead of this, so this class's
		// afterTextChanged runs only on phone and SMS edits.
		passwordEdit.addTextChangedListener(new RegisterInputWatcher(this));
	}

	@Override
	protected void onDestroy() {
		// authApi is cleared first so later clicks and loginAfterRegister stop before making a
		// call; pending handler messages are removed so none reach a destroyed screen.
		authApi = null;
		if(handler != null){
			handler.removeCallbacksAndMessages(null);
		}
		super.onDestroy();
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if(errorDialog != null && errorDialog.isShowing()){
			errorDialog.dismiss();
		}
	}

	/*
	 * 当感应到返回键或home键时，设置正在注册为false
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first key-down of a press (repeat count 0) clears the flag; held-key repeats
		// are ignored.
		if ((keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME)
				&& event.getRepeatCount() == 0) {

			registering = false;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onPause() {
		// registering is set true on every onResume, so each return to the foreground re-arms this
		// toast until a back key, the protocol link or a handled error clears it.
		if(registering == true){
			Toast.makeText(getApplicationContext(), "您已离开注册界面", Toast.LENGTH_SHORT).show();
		}
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		registering = true;
		super.onResume();
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning false leaves the touch unconsumed, so the fields keep their normal focus and
		// text handling.
		return false;
	}
}
