/*
 * Runs a password-reset screen: the user enters a phone number, asks for an SMS code, then types
 * the code and a new password and submits them. afterTextChanged keeps three has-flags and the
 * enabled state of the SMS and reset buttons in step with the inputs. onClick checks the input and
 * passes requests to the auth API, using listener objects that are given this activity. The public
 * static accessors let those listeners, FindPasswordHandler and timer code read and change private
 * state such as the countdown counters, flags and dialogs. Responses are turned into messages for
 * FindPasswordHandler: what 22 carries error text, and 23 follows a successful result.
 */
package com.cmcc.migusso.sdk.activity;

import android.content.Intent;
import android.net.Uri;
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
import com.cmcc.migusso.sdk.common.BoolCallBack;
import com.cmcc.migusso.sdk.common.TokenProcess;
import com.cmcc.migusso.sdk.view.CircleButton;
import com.cmcc.migusso.sdk.view.ClearEditText;
import com.cmcc.migusso.sdk.view.PasswordEditText;
import com.cmcc.migusso.sdk.view.TitleBar;

import java.util.Timer;

import app.auth.ActionResultCode;
import app.auth.EventReporter;
import app.auth.FindPasswordCancelDialogListener;
import app.auth.FindPasswordCancelListener;
import app.auth.FindPasswordHandler;
import app.auth.FindPasswordLoginListener;
import app.auth.FindPasswordSmsTokenListener;
import app.auth.FindPasswordTextWatcher;
import app.auth.FindPasswordTokenListener;
import app.auth.GetResultStatus;
import app.auth.MessageDialog;
import app.auth.SdkConfig;
import app.auth.SdkLog;
import app.auth.SmsLimitDialog;
import app.auth.SsoUtils;
import app.auth.StringUtils;
import app.auth.TokenLoginThread;

import org.json.JSONObject;

/**
 * 忘记密码页面
 */
public class FindPasswordActivity extends SsoBaseActivity implements
		View.OnTouchListener, TextWatcher {
	
	private TitleBar titleBar;
	private ClearEditText usernameEdit;
	private ClearEditText smsCodeEdit;
	private PasswordEditText passwordEdit;
	private CircleButton smsButton;
	private CircleButton resetButton;
	private TextView entryTextView;
	private String phoneNumber;
	private String smsCode;
	private String password;

	/**
	 * Set from outside through setCountDownTimer; onDestroy cancels it and clears it to null.
	 */
	private Timer countDownTimer;
	// 错误提示框
	private MessageDialog dialog = null;
	// 短信验证码受限提示框
	private SmsLimitDialog smsLimitDialog = null;

	/**
	 * The three flags are recomputed in afterTextChanged, but the static setters can also
	 * overwrite them.
	 */
	private boolean hasPhone = false;
	private boolean hasSmsCode = false;
	private boolean hasPassword = false;
	// 判断是否显示toast提示框
	private boolean showExitHint = true;
	/**
	 * Copied from SdkConfig's cancelable flag in initData; it is read only through isFromConfig.
	 */
	private boolean fromConfig = false;

	/** 是否需要登录 */
	public boolean needLogin = true;

	/**
	 * remainingSeconds starts equal to countDownSeconds, and afterTextChanged enables the SMS
	 * button only while the two are equal; after one decrementRemainingSeconds call (60 to 59),
	 * typing a phone number leaves the button disabled.
	 */
	private int countDownSeconds = 60;
	private int remainingSeconds = countDownSeconds;
	
	private BoolCallBack callBack;

	private TokenProcess tokenProcess;
	
	private MiguAuthApi authApi;

	private FindPasswordHandler handler = null;

	/**
	 * Reads the SdkConfig singleton once, so later reassignment of those config fields is not seen
	 * by this activity; the handler created here is the target of every message the class posts.
	 */
	@Override
	protected final void initData() {
		appId = SdkConfig.getInstance().appId;
		appKey = SdkConfig.getInstance().appSecret;
		authApi = MiguAuthFactory.createMiguApi(FindPasswordActivity.this);

		handler = new FindPasswordHandler(this);
		tokenProcess = SdkConfig.getInstance().tokenProcess;
		callBack = SdkConfig.getInstance().authCallBack;
		fromConfig = SdkConfig.getInstance().cancelable;
	}

	/**
	 * A null result posts a message with what left at 0 and a fixed error text. Otherwise result
	 * true calls afterLogin and then posts 23, while result false posts 22 with errorString or a
	 * fallback text and still calls afterLogin afterwards.
	 */
	@Override
	protected final void handleAsyncResult(JSONObject json) {
		if (json == null) {
			Message msg = Message.obtain();
			msg.obj = new String("登录出错");
			if (handler != null) {
				handler.sendMessage(msg);
			}
		} else {
			SdkLog.debugTagged("FindPasswordActivity handleAsyncResult", json.toString());
			boolean result = json.optBoolean("result");
			json.optInt("errorCode");
			String errorString = json
					.optString("errorString");
			if (result) {
				tokenProcess.afterLogin(json);
				if (handler != null) {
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
				if (handler != null) {
					handler.sendMessage(msg);
				}
				tokenProcess.afterLogin(json);
			}
		}
	}

	/**
	 * Registered only on the phone and SMS-code fields in onCreate; the password field has its own
	 * FindPasswordTextWatcher, so hasPassword here is refreshed only when one of the other two
	 * fields changes.
	 */
	@Override
	public void afterTextChanged(Editable s) {
		hasPhone = !TextUtils.isEmpty(usernameEdit.getText());
		hasSmsCode = !TextUtils.isEmpty(smsCodeEdit.getText());
		hasPassword = !TextUtils.isEmpty(passwordEdit.getText());

		if (hasPhone && remainingSeconds == countDownSeconds) {
			smsButton.setEnabled(true);
		} else {
			smsButton.setEnabled(false);
		}

		// Reset needs all three fields non-empty; format checks happen later in onClick.
		if (hasPhone && hasSmsCode && hasPassword) {
			resetButton.setEnabled(true);
		} else {
			resetButton.setEnabled(false);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	/**
	 * Handles three kinds of view: the SMS button, the reset button, and either of two entry text
	 * views that open a web page.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == SsoUtils.getIdResId(this, "sso_findpwd_getsms_btn")) {
			// A second tap within the rapid-click window is dropped, so only one SMS request is
			// sent.
			if (SsoUtils.isRapidClick()) {
				return;
			}

			phoneNumber = usernameEdit.getText().toString();

			if (StringUtils.isBlank(phoneNumber)) {
				showTip("请输入正确的手机号码");
				usernameEdit.requestFocus();
			} else {
				if (!StringUtils.isPhoneNumber(phoneNumber)) {
					showTip("请输入正确的手机号码");
					usernameEdit.requestFocus();
				} else {
					if (authApi == null) {
						SdkLog.errorTagged("FindPasswordActivity", "authnHelper is null");
						return;
					}
					// Disabled before the request so it can't be fired twice; it comes back only
					// through afterTextChanged or code holding getSmsButton.
					smsButton.setEnabled(false);
					authApi.getSmsCode(appId, appKey, phoneNumber, "2",
							new FindPasswordSmsTokenListener(this));
				}
			}
		} else if (v.getId() == SsoUtils.getIdResId(this,
				"sso_findpwd_btn")) {
			// Start timestamp, passed to EventReporter and to the login listener so both can
			// measure the duration of the attempt.
			long costtime = System.currentTimeMillis();
			phoneNumber = usernameEdit.getText().toString();
			smsCode = smsCodeEdit.getText().toString();
			password = passwordEdit.getText().toString();
			if (TextUtils.isEmpty(phoneNumber)) {
				showTip("请输入正确的手机号码");
				usernameEdit.requestFocus();
			} else if (!StringUtils.isPhoneNumber(phoneNumber)) {
				showTip("请输入正确的手机号码");
				usernameEdit.requestFocus();
			} else if (TextUtils.isEmpty(smsCode)) {
				showTip("短信验证码输入有误");
				smsCodeEdit.requestFocus();
				EventReporter.reportAuthEvent(context, phoneNumber,costtime, System.currentTimeMillis(), GetResultStatus.FAIL,
						ActionResultCode.FAIL, "短信验证码输入有误");
			} else if (!TextUtils.isEmpty(smsCode) && smsCode.length() < 6) {
				showTip("短信验证码输入有误");
				smsCodeEdit.requestFocus();
				EventReporter.reportAuthEvent(context, phoneNumber,costtime, System.currentTimeMillis(), GetResultStatus.FAIL,
						ActionResultCode.FAIL, "短信验证码输入有误");
			} else if (TextUtils.isEmpty(password)) {
				showTip("密码格式有误，请输入6至16位的数字、字母或字符");
				passwordEdit.requestFocus();
			} else if (!StringUtils.isPasswordLength(password)) {
				showTip("密码格式有误，请输入6至16位的数字、字母或字符");
				passwordEdit.requestFocus();
			} else {
				if (authApi == null) {
					SdkLog.errorTagged("FindPasswordActivity", "authnHelper is null");
					return;
				}
				// The loading dialog is made non-cancelable so the reset request can't be
				// abandoned midway by dismissing it.
				showLoadingDefault();
				setLoadingCancelable(false);
				authApi.resetPassword(appId, appKey, phoneNumber,
						password, smsCode, new FindPasswordLoginListener(this, costtime));
			}
		} else if (v.getId() == SsoUtils.getIdResId(this,
				"sso_findpwd_entry_he_tv")
				|| v.getId() == SsoUtils.getIdResId(this,
						"sso_findpwd_entry_he2_tv")) {
			try {
				// Cleared before leaving for the browser so onPause shows no exit toast; restored
				// if the intent can't be started.
				showExitHint = false;
				Intent intent = new Intent(Intent.ACTION_VIEW,
						Uri.parse("https://passport.example/fm?optype=10&sourceid=9&check=YOUR_CHECK_VALUE&c=3"));
				startActivity(intent);
			} catch (Exception e) {
				showExitHint = true;
				SdkLog.errorWithThrowable(e.getLocalizedMessage(),e);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(SsoUtils.getLayoutId(this,
				"sso_activity_findpassword"));

		// Forces the soft keyboard to be shown whenever the window opens.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

		titleBar = (TitleBar) findViewById(SsoUtils.getIdResId(this,
				"sso_findpwd_title_bar"));
		usernameEdit = (ClearEditText) findViewById(SsoUtils.getIdResId(this,
				"sso_findpwd_username_edt"));
		smsCodeEdit = (ClearEditText) findViewById(SsoUtils.getIdResId(this,
				"sso_findpwd_smscode_edt"));
		
		smsButton = (CircleButton) findViewById(SsoUtils.getIdResId(this,
				"sso_findpwd_getsms_btn"));
		passwordEdit = (PasswordEditText) findViewById(SsoUtils.getIdResId(this,
				"sso_findpwd_pwd_edt"));
		resetButton = (CircleButton) findViewById(SsoUtils.getIdResId(this,
				"sso_findpwd_btn"));
		entryTextView = (TextView) findViewById(SsoUtils.getIdResId(this,
				"sso_findpwd_entry_he2_tv"));

		// Both buttons start disabled; only a valid prefilled phone number re-enables the SMS
		// button below.
		smsButton.setEnabled(false);
		resetButton.setEnabled(false);

		// show last input phone number
		String phoneNumber = getIntent().getStringExtra(
				"INPUT_PHONENUMBER");
		// setText runs before the text watchers are added further down, so afterTextChanged does
		// not fire here; that is why hasPhone and the SMS button are set by hand.
		if (phoneNumber != null) {
			if (StringUtils.isPhoneNumber(phoneNumber)) {
				usernameEdit.setText(phoneNumber);
				hasPhone = true;
				smsButton.setEnabled(true);
			}
		}

		// Defaults to true; onResume sets it back to true on every resume, while the field lock
		// applied below remains.
		needLogin = getIntent().getBooleanExtra("FLAG_NEED_LOGIN", true);

		// 无需登录时手机号不可编辑
		if (!needLogin) {
			usernameEdit.setFocusable(false);
			usernameEdit.setEnabled(false);
		}

		titleBar.setOnBackClickListener(new FindPasswordCancelListener(this));

		smsButton.setOnClickListener(this);
		resetButton.setOnClickListener(this);

		// onTouch returns false, so each touch still reaches the views' normal handling.
		passwordEdit.setOnTouchListener(this);
		usernameEdit.setOnTouchListener(this);
		smsCodeEdit.setOnTouchListener(this);

		usernameEdit.addTextChangedListener(this);
		smsCodeEdit.addTextChangedListener(this);

		entryTextView.setOnClickListener(this);

		passwordEdit.addTextChangedListener(new FindPasswordTextWatcher(this));
	}

	/**
	 * Nulling authApi makes later clicks stop at the null check, and removing handler messages
	 * keeps pending results from touching the destroyed screen.
	 */
	@Override
	protected void onDestroy() {
		authApi = null;
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
		}
		super.onDestroy();
		if (countDownTimer != null) {
			countDownTimer.cancel();
			countDownTimer = null;
		}
		// Only the MessageDialog is dismissed here; an SmsLimitDialog held in smsLimitDialog is left
		// as it is.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	/**
	 * Only the first press of back or home clears the hint, so leaving through these keys shows no
	 * toast.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME)
				&& event.getRepeatCount() == 0) {
			showExitHint = false;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Any other way of leaving, such as switching apps, shows the toast while showExitHint is
	 * still true.
	 */
	@Override
	public void onPause() {
		if (showExitHint) {
			Toast.makeText(getApplicationContext(), "您已离开找回密码界面",
					Toast.LENGTH_SHORT).show();
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		needLogin = true;
		super.onResume();
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}

	/**
	 * Maps known error codes to fixed texts; 103108 and 103109 share one text, and any other code
	 * yields an empty string.
	 */
	public static String getErrorMessage(int errorCode) {
		String message = "";

		switch (errorCode) {
		case 103106:
			message = "请输入正确的手机号码";
			break;
		case 103103:
			message = "   手机号码未注册";
			break;
		case 103108:
		case 103109:
			message = "短信验证码输入有误";
			break;
		case 103131:
			message = " 您的密码过于简单，请重新输入";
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

	/**
	 * 按错误码显示对应的错误提示
	 */
	public static void showErrorDialog(FindPasswordActivity activity,
			FindPasswordActivity resetPasswordActivity, int errorCode,
			String errorString) {
		// Short inline tips go through activity, while dialogs are stored in
		// resetPasswordActivity's fields; only the stored MessageDialog is dismissed in onDestroy.
		switch (errorCode) {
		case 103106:
			activity.showTip(errorString);
			break;

		case 103103:
			activity.showTip(errorString);
			break;

		case 102102:
		case 102101:
		case 102222:
		case 102221:
		case 102220:
			resetPasswordActivity.dialog = new MessageDialog(activity.context,
					errorString);
			resetPasswordActivity.dialog.show();
			break;

		case 103131:
			activity.showTip(errorString);
			break;
		case 103108:
		case 103109:
			resetPasswordActivity.dialog = new MessageDialog(activity.context,
					errorString);
			resetPasswordActivity.dialog.show();
			break;
		case 103266:
			activity.showTip(errorString);
			break;
		// Only this case clears the exit hint before its limit dialog; 103511 shows a limit dialog
		// built without a message and leaves the hint as it is.
		case 103510:
			resetPasswordActivity.showExitHint = false;
			// 获取短信验证码受限
			resetPasswordActivity.smsLimitDialog = new SmsLimitDialog(
					resetPasswordActivity, errorString);
			resetPasswordActivity.smsLimitDialog.show();
			break;

		case 103511:
			// 暂时不能获取短信验证码
			resetPasswordActivity.smsLimitDialog = new SmsLimitDialog(
					resetPasswordActivity);
			resetPasswordActivity.smsLimitDialog.show();
			break;

		// Any unrecognised code falls back to a MessageDialog with the server's text.
		default:
			// 不可识别的异常
			resetPasswordActivity.dialog = new MessageDialog(activity.context,
					errorString);
			resetPasswordActivity.dialog.show();
			break;

		}
	}

	/**
	 * Static setters return the value they stored, so a caller can use the assignment as an
	 * expression.
	 */
	public static Timer setCountDownTimer(FindPasswordActivity instance, Timer timer) {
		instance.countDownTimer = timer;
		return timer;
	}

	public static boolean getHasPhone(FindPasswordActivity instance) {
		return instance.hasPhone;
	}

	public static boolean setHasPhone(FindPasswordActivity instance,
			boolean flag) {
		instance.hasPhone = flag;
		return flag;
	}

	public static CircleButton getSmsButton(FindPasswordActivity instance) {
		return instance.smsButton;
	}

	public static int getRemainingSeconds(FindPasswordActivity instance) {
		return instance.remainingSeconds;
	}

	public static int getCountDownSeconds(FindPasswordActivity instance) {
		return instance.countDownSeconds;
	}

	public static int setRemainingSeconds(FindPasswordActivity instance,
			int number) {
		instance.remainingSeconds = number;
		return number;
	}

	public static ClearEditText getUsernameEdit(FindPasswordActivity instance) {
		return instance.usernameEdit;
	}

	public static boolean getHasSmsCode(FindPasswordActivity instance) {
		return instance.hasSmsCode;
	}

	public static boolean getHasPassword(FindPasswordActivity instance) {
		return instance.hasPassword;
	}

	public static boolean setHasPassword(FindPasswordActivity instance,
			boolean flag) {
		instance.hasPassword = flag;
		return flag;
	}

	public static CircleButton getResetButton(FindPasswordActivity instance) {
		return instance.resetButton;
	}

	public static boolean setHasSmsCode(FindPasswordActivity instance,
			boolean flag) {
		instance.hasSmsCode = flag;
		return flag;
	}

	public static ClearEditText getSmsCodeEdit(FindPasswordActivity instance) {
		return instance.smsCodeEdit;
	}

	public static PasswordEditText getPasswordEdit(FindPasswordActivity instance) {
		return instance.passwordEdit;
	}

	/**
	 * A missing resultCode defaults to -1 and is treated as failure; only 102000 with a non-empty
	 * token starts TokenLoginThread, and every other path posts what 22 with a text.
	 */
	public static void handleTokenResponse(FindPasswordActivity activity,
			JSONObject response) {
		if (response == null) {
			Message msg = Message.obtain();
			msg.what = 22;
			msg.obj = new String("登录失败");
			if (activity.handler != null) {
				activity.handler.sendMessage(msg);
			}
		} else {
			SdkLog.debugTagged("FindPasswordActivity", "json : " + response
					.toString());
			int resultCode = response.optInt("resultCode", -1);
			if (resultCode != 102000) {
				Message msg = Message.obtain();
				msg.what = 22;
				msg.obj = response.optString("resultString");
				if (activity.handler != null) {
					activity.handler.sendMessage(msg);
				}
			} else {
				// The null fallback plus isEmpty treats both a missing token and "" as empty.
				String token = response.optString("token", null);
				if (TextUtils.isEmpty(token)) {
					Message msg = Message.obtain();
					msg.what = 22;
					msg.obj = new String("token为空");
					if (activity.handler != null) {
						activity.handler.sendMessage(msg);
					}
				} else {
					new TokenLoginThread(activity, token).start();
				}

			}
		}
	}

	public static TokenProcess getTokenProcess(
			FindPasswordActivity instance) {
		return instance.tokenProcess;
	}

	/**
	 * Always returns false, the value just stored.
	 */
	public static boolean disableExitHint(FindPasswordActivity instance) {
		instance.showExitHint = false;
		return instance.showExitHint;
	}

	public static String getPhoneNumber(FindPasswordActivity instance) {
		return instance.phoneNumber;
	}

	public static boolean isFromConfig(FindPasswordActivity instance) {
		return instance.fromConfig;
	}
	
	public static BoolCallBack getCallBack(FindPasswordActivity instance) {
	    return instance.callBack;
	}
	
	public static FindPasswordHandler getHandler(FindPasswordActivity instance) {
	    return instance.handler;
	}
	
	/**
	 * Post-decrement returns the old value: with remainingSeconds at 60 it returns 60 and leaves
	 * 59.
	 */
	public static int decrementRemainingSeconds(FindPasswordActivity instance) {
	    return instance.remainingSeconds--;
	}
	
	public static Timer getCountDownTimer(FindPasswordActivity instance) {
	    return instance.countDownTimer;
	}
	
	/**
	 * Uses the phoneNumber and password fields stored by the last reset click, not the current
	 * field text. If authApi is null it returns without showing anything.
	 */
	public static void submitPasswordReset(FindPasswordActivity instance) {
	    if (TextUtils.isEmpty(instance.phoneNumber)) {
	        instance.showTip("请输入正确的手机号码");
	        return;
	    }
	    if (!StringUtils.isPhoneNumber(instance.phoneNumber)) {
	        instance.showTip("请输入正确的手机号码");
	        return;
	    }
	    if (TextUtils.isEmpty(instance.password)) {
	        instance.showTip("请输入登录密码");
	        return;
	    }
	    if (instance.authApi != null) {
	        instance.showLoadingDefault();
	        instance.setLoadingCancelable(false);
	        // A cancel listener is attached even though the dialog was just made non-cancelable,
	        // so it only runs if cancellation is triggered some other way.
	        instance.progressDialog.setOnCancelListener(new FindPasswordCancelDialogListener(instance));
	        instance.authApi.getAccessTokenByCondition(instance.appId, instance.appKey, 4,
	                instance.phoneNumber, instance.password, new FindPasswordTokenListener(instance));
	    }
	    
	}

}
