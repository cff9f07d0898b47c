/*
 * Lets the user move an account's phone binding to a new number confirmed by an SMS code; the old
 * number arrives as the oldmsisdn extra. The code button and the bind button validate the input
 * and call AuthnHelper. Its callbacks touch no views; they post numbered messages to SmsHandler,
 * which updates views on the thread that created it. Message 17 ticks the resend countdown, 18
 * resets it, 20 reports success, 19 and 21 route an error by result code, and 22 shows a binding
 * failure. The outcome returns to the caller through setResult, with the new number under
 * newbindphone on success.
 */
package com.cmcc.migusso.sdk.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import com.cmcc.migusso.sdk.auth.AuthnHelper;
import com.cmcc.migusso.sdk.auth.TokenListener;
import com.cmcc.migusso.sdk.view.CircleButton;
import com.cmcc.migusso.sdk.view.ClearEditText;
import com.cmcc.migusso.sdk.view.TitleBar;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

import ssosdk.AppConfig;
import ssosdk.ErrorDialog;
import ssosdk.ErrorLogger;
import ssosdk.MessageDialog;
import ssosdk.PhoneValidator;
import ssosdk.ReportLogger;
import ssosdk.ResourceUtil;
import ssosdk.TipPopup;

import org.json.JSONObject;

public class BindNewPhoneActivity extends SsoBaseActivity {

	/**
	 * Created in initFields; every callback checks it for null before posting.
	 */
	SmsHandler smsHandler;
	private TitleBar titleBar;
	private ClearEditText phoneEditText;
	private ClearEditText smsCodeEditText;
	CircleButton bindButton;
	private CircleButton smsButton;
	private TextView phoneErrorView;
	private TextView smsErrorView;
	private TextView messageErrorView;
	private String oldMsisdn;
	String newPhone;

	private String appId;
	private String appKey;
	private AuthnHelper authnHelper; // SDK方法调用帮助类
	/**
	 * Read only by message 19, where it decides whether the code button is re-enabled after an
	 * error.
	 */
	boolean retryEnabled = false;
	boolean isLoading = false;
	/**
	 * Resend countdown in seconds. remainingSeconds equals countdownTotal before the first tick
	 * and after each reset, and message 17 uses that to show the sent tip only once.
	 */
	private int countdownTotal = 60;
	private int remainingSeconds = countdownTotal;
	Timer timer;
	private MessageDialog successDialog = null;
	private ErrorDialog errorDialog = null;
	/**
	 * Start of a bind attempt, passed to ReportLogger with the finish time; reset to 0 after a
	 * success.
	 */
	long startTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceUtil.getLayoutId(context, "sso_activity_bind_new_phone"));
		initFields();
		titleBar = ((TitleBar) findViewById(ResourceUtil.getViewId(context, "sso_bind_newphone_title_bar")));
		phoneEditText = ((ClearEditText) findViewById(ResourceUtil.getViewId(context, "sso_bind_newphone_usernameEt")));
		phoneErrorView = ((TextView) findViewById(ResourceUtil.getViewId(context, "sso_bind_newphone_usernameErrorTV")));
		smsCodeEditText = ((ClearEditText) findViewById(ResourceUtil.getViewId(context, "sso_bind_newphone_smsCodeEt")));
		smsButton = ((CircleButton) findViewById(ResourceUtil.getViewId(context, "sso_bind_newphone_getSmsBt")));
		smsErrorView = ((TextView) findViewById(ResourceUtil.getViewId(context, "sso_bind_newphone_smsCodeErrorTV")));
		messageErrorView = ((TextView) findViewById(ResourceUtil.getViewId(context, "sso_bind_newphone_MessageErrorTV")));
		bindButton = ((CircleButton) findViewById(ResourceUtil.getViewId(context, "sso_bind_newphone_Bt")));
		titleBar.setTitleBarListener(new TitleBar.ITitleBarListener() {

			@Override
			public void onFistButtonClickHandle() {
				finish();
			}

			@Override
			public void onSecondButtonClickHandle() {

			}
		});
		// Both watchers apply one rule: bind is enabled only when both fields are non-empty after
		// trimming. For example, a phone of only spaces keeps it disabled.
		phoneEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (phoneEditText.getText().toString().trim().length() > 0
						&& smsCodeEditText.getText().toString().trim()
								.length() > 0) {
					bindButton.setEnabled(true);
				} else {
					bindButton.setEnabled(false);
				}
			}
		});
		smsCodeEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (phoneEditText.getText().toString().trim().length() > 0
						&& smsCodeEditText.getText().toString().trim()
								.length() > 0) {
					bindButton.setEnabled(true);
				} else {
					bindButton.setEnabled(false);
				}
			}
		});
		smsButton.setOnClickListener(this);
		bindButton.setOnClickListener(this);
	}

	@Override
	protected final void initFields() {
		this.appId = AppConfig.getInstance().appId;
		this.appKey = AppConfig.getInstance().appKey;
		this.authnHelper = new AuthnHelper(this);
		this.smsHandler = new SmsHandler(this);
		this.oldMsisdn = getIntent().getStringExtra("oldmsisdn");
	}

	@Override
	protected void onDestroy() {
		// Open dialogs are dismissed before the activity is torn down, so no window stays attached
		// to a finished activity.
		if ((this.successDialog != null) && (this.successDialog.isShowing()))
			this.successDialog.dismiss();
		if ((this.errorDialog != null) && (this.errorDialog.isShowing()))
			this.errorDialog.dismiss();
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == ResourceUtil.getViewId(context, "sso_bind_newphone_getSmsBt")) {
			// Code request: clears every error and checks that the number is non-blank and well
			// formed. It then disables the code button until a handler message changes it.
			showFieldError(null, "");
			newPhone = phoneEditText.getText().toString();
			if (PhoneValidator.isBlank(newPhone)) {
				showFieldError(this.phoneErrorView, "请输入正确的手机号码");
				return;
			}
			if (!PhoneValidator.isPhoneNumber(newPhone)) {
				showFieldError(this.phoneErrorView, "请输入正确的手机号码");
				return;
			}
			if (this.authnHelper != null) {
				smsButton.setEnabled(false);
				this.authnHelper.getSmsCode(appId, appKey, newPhone, "6",
						new TokenListener() {

							public final void onGetTokenComplete(
									final JSONObject json) {
								// No response becomes message 21 with arg1 -1, which matches no
								// routed code and so opens an error dialog.
								if (json == null) {
									Message message = Message.obtain();
									message.what = 21;
									message.arg1 = -1;
									message.obj = "获取短信验证码失败";
									if (smsHandler != null)
										smsHandler.sendMessage(message);
									return;
								}
								final String resultCode = json.optString(
										"resultCode", "-2");
								// Success drives the countdown display through message 17.
								if ("102000".equals(resultCode)) {
									Message message = Message.obtain();
									message.what = 17;

									if (smsHandler != null)
										smsHandler.sendMessage(message);

								} else {
									Message msg = Message.obtain();
									msg.what = 21;
									// arg1 carries the server code so the handler can choose the
									// field for the error; a missing resultCode defaults to -2.
									msg.arg1 = Integer.parseInt(resultCode);
									String errorMessage = resolveErrorMessage(
											msg.arg1, json);
									msg.obj = errorMessage;
									if (smsHandler != null)
										smsHandler.sendMessage(msg);
								}
							}
						});
			}
		} else if (v.getId() == ResourceUtil.getViewId(context, "sso_bind_newphone_Bt")) {
			// The timestamp is taken first so every failure report below measures from the click.
			startTime = System.currentTimeMillis();
			showFieldError(null, "");
			newPhone = phoneEditText.getText().toString();
			final String smsCode = smsCodeEditText.getText().toString();

			if (PhoneValidator.isBlank(newPhone)) {
				showFieldError(this.phoneErrorView, "请输入正确的手机号码");
				return;
			}
			if (!PhoneValidator.isPhoneNumber(newPhone)) {
				showFieldError(this.phoneErrorView, "请输入正确的手机号码");
				return;
			}
			// Failed code checks are reported, failed phone checks are not. A code shorter than 6
			// characters also refocuses the code field.
			if (TextUtils.isEmpty(smsCode)) {
				showFieldError(this.smsErrorView, "请输入正确的短信验证码");
				ReportLogger.report(this.newPhone, this.startTime,
						System.currentTimeMillis(), ReportLogger.StatusType.FAIL,
						ReportLogger.ResultType.FAIL, "请输入正确的短信验证码");
				return;
			}
			if ((!TextUtils.isEmpty(smsCode)) && (smsCode.length() < 6)) {
				showFieldError(this.smsErrorView, "请输入正确的短信验证码");
				smsCodeEditText.requestFocus();
				ReportLogger.report(this.newPhone, this.startTime,
						System.currentTimeMillis(), ReportLogger.StatusType.FAIL,
						ReportLogger.ResultType.FAIL, "请输入正确的短信验证码");
				return;
			}
			if (this.authnHelper != null) {
				showLoading();
				this.authnHelper.bindNewPhone(appId, appKey, oldMsisdn,
						newPhone, smsCode, new TokenListener() {

							public final void onGetTokenComplete(
									JSONObject json) {
								// No response still hides loading and sets the result through
								// message 22, but obj is unset so no text is shown.
								if (json == null) {
									Message message = Message.obtain();
									message.what = 22;
									if (smsHandler != null)
										smsHandler.sendMessage(message);
									ReportLogger.report(newPhone, startTime,
											System.currentTimeMillis(),
											ReportLogger.StatusType.FAIL,
											ReportLogger.ResultType.FAIL,
											"请输入正确的短信验证码");
									return;
								}
								int code = json.optInt("resultCode", -1);
								switch (code) {
								// These codes count as binding failures and show their text in the
								// general message field.
								case 102220:
								case 102221:
								case 102222:
								case 102102:
									Message message = Message.obtain();
									message.what = 22;
									String errorMessage = resolveErrorMessage(
											code, json);
									message.obj = errorMessage;
									if (smsHandler != null)
										smsHandler.sendMessage(message);

									ReportLogger.report(
											newPhone,
											startTime,
											System.currentTimeMillis(),
											ReportLogger.StatusType.FAIL,
											ReportLogger.ResultType.FAIL,
											errorMessage);
									break;
								case 102000:
									// Success posts message 20 and is reported before startTime is
									// cleared.
									Message msg102000 = Message.obtain();
									msg102000.what = 20;
									if (smsHandler != null)
										smsHandler.sendMessage(msg102000);
									ReportLogger.report(
											newPhone,
											startTime,
											System.currentTimeMillis(),
											ReportLogger.StatusType.SUCCESS,
											ReportLogger.ResultType.SUCCESS,
											"OK");
									startTime = 0;
									break;
								default:
									// Any other code goes to message 21, where arg1 routes its
									// text to a field or a dialog.
									Message msg102020 = Message.obtain();
									msg102020.what = 21;
									msg102020.arg1 = code;
									String errorInfo = resolveErrorMessage(
											code, json);
									msg102020.obj = errorInfo;
									if (smsHandler != null)
										smsHandler.sendMessage(msg102020);
									ReportLogger.report(newPhone, startTime,
											System.currentTimeMillis(),
											ReportLogger.StatusType.FAIL,
											ReportLogger.ResultType.FAIL,
											errorInfo);
								}
							}
						});
			}
		}
	}

	/**
	 * Clears all three error views, then writes the message into the given one; passing null only
	 * clears them.
	 */
	private void showFieldError(TextView _fieldTV, String _msg) {
		this.messageErrorView.setText("");
		this.phoneErrorView.setText("");
		this.smsErrorView.setText("");

		if (_fieldTV != null)
			_fieldTV.setText(_msg);
	}

	/**
	 * Known codes map to fixed texts. Any other code uses the JSON resultString, which optString
	 * returns as empty when absent, or null when there is no JSON.
	 */
	static String resolveErrorMessage(int _errorCode, JSONObject _errorJSON) {
		switch (_errorCode) {

		case 103103:
			return "手机号码未注册";
		case 103106:
			return "请输入正确的手机号码";
		case 103108:
		case 103109:
			return "请输入正确的短信验证码";
		case 103142:
		case 103265:
			return "该手机号码已被其他用户绑定";
		default:
			String errorMessage = null;
			if (_errorJSON != null)
				errorMessage = _errorJSON.optString("resultString");

			return errorMessage;
		}
	}

	/**
	 * Holds the activity weakly so queued messages do not keep a finished activity alive. Messages
	 * that arrive after it is collected are dropped.
	 */
	static final class SmsHandler extends Handler {

		WeakReference<Context> activityRef;

		public SmsHandler(Context context) {
			this.activityRef = new WeakReference<Context>(context);
		}

		@Override
		public void handleMessage(Message msg) {
			BindNewPhoneActivity activity = (BindNewPhoneActivity) activityRef
					.get();
			if (activity == null)
				return;
			try {
				int what = msg.what;
				// 关闭加载动画
				activity.hideLoading();
				switch (what) {
				// 验证码倒计时，获取验证码按钮不可点击
				case 17:
					// Example: on the first tick remainingSeconds is 60, so the tip shows, the
					// button reads 60 seconds and the counter drops to 59.
					if (activity.remainingSeconds == activity.countdownTotal) {
						TipPopup tipPopup = new TipPopup(
								activity,
								" "
										+ "验证码已发送至您的手机，请注意查收");
						tipPopup.showAt(activity.phoneErrorView.getTop());
					}
					activity.smsButton.setText(String.format("%d秒后重新获取",
							activity.remainingSeconds));
					activity.remainingSeconds--;
					activity.smsButton.setEnabled(false);
					break;
				case 18:
					// Stops the timer and restores the code button for a new request.
					if (activity.timer != null) {
						activity.timer.cancel();
						activity.timer = null;
					}
					activity.remainingSeconds = activity.countdownTotal;
					activity.smsButton.setText(" " + "获取验证码");
					activity.smsButton.setEnabled(true);
					break;
				// 获取验证码失败
				case 19:
					// Code errors go to the code field, phone and binding errors to the phone
					// field, and anything else to a dialog.
					if (msg.obj != null) {
						String errorMsg = msg.obj.toString();
						switch (msg.arg1) {
						case 103108:
						case 103109:
							activity.showFieldError(activity.smsErrorView,
									errorMsg);
							break;
						case 103106:
						case 103103:
						case 103142:
						case 103265:
							activity.showFieldError(activity.phoneErrorView,
									errorMsg);
							break;
						default:
							activity.errorDialog = new ErrorDialog(activity,
									errorMsg);
							activity.errorDialog.show();
						}
					}
					if (activity.retryEnabled) {
						activity.smsButton.setEnabled(true);
					}
					break;
				case 21:
					// Same routing as message 19, without the re-enable step.
					if (msg.obj != null) {
						String errorMsg = msg.obj.toString();
						switch (msg.arg1) {
						case 103108:
						case 103109:// 验证码
							activity.showFieldError(activity.smsErrorView,
									errorMsg);
							break;
						case 103106:
						case 103103:
						case 103142:
						case 103265:
							activity.showFieldError(activity.phoneErrorView,
									errorMsg);
							break;
						default:
							activity.errorDialog = new ErrorDialog(activity,
									errorMsg);
							activity.errorDialog.show();
						}
					}
					break;
				// 绑定失败
				case 22:
					// Sets RESULT_OK without an intent; only message 20 attaches newbindphone.
					activity.setResult(Activity.RESULT_OK);
					if (msg.obj != null) {
						activity.showFieldError(activity.messageErrorView,
								msg.obj.toString());
					}
					break;
				// 绑定成功
				case 20:
					// Returns the new number to the caller and shows a confirmation dialog naming
					// it.
					Intent intent = new Intent();
					intent.putExtra("newbindphone", activity.newPhone);
					activity.setResult(Activity.RESULT_OK, intent);
					activity.successDialog = new MessageDialog(
							activity,
							"手机绑定成功",
							String.format(
									"手机号%s已绑定您的咪咕帐号，今后请使用该手机号登录。",
									activity.newPhone));
					activity.successDialog.show();
				}
			} catch (Exception e) {
				// Any exception while updating views is logged instead of propagating out of
				// handleMessage.
				ErrorLogger.logError("BindNewPhoneActivity", e.getLocalizedMessage(),
						e);
			}
		}
	}

	/**
	 * Runs on the Timer's own thread, so it does no view work and only posts to SmsHandler. It
	 * posts 17 while seconds remain and 18 once the count reaches zero.
	 */
	final static class CountdownTask extends TimerTask {

		WeakReference<Context> activityRef = null;

		public CountdownTask(Context context) {
			this.activityRef = new WeakReference<Context>(context);
		}

		@Override
		public final void run() {
			BindNewPhoneActivity activity = (BindNewPhoneActivity) this.activityRef
					.get();
			if (activity == null)
				return;
			if (activity.remainingSeconds > 0) {
				if (activity.smsHandler != null)
					activity.smsHandler.sendEmptyMessage(17);
			} else {
				if (activity.smsHandler != null)
					activity.smsHandler.sendEmptyMessage(18);
			}
		}
	}
}
