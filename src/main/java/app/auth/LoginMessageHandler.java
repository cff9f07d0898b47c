/*
 * Turns messages posted to the login screen into dialogs, navigation or closing of the screen.
 * Worker threads and callbacks send a message whose what field is a result code and whose obj
 * carries text or a result JSON. handleMessage runs on the handler's looper, checks that the
 * screen still lives, and picks the reaction by code. The screen is held weakly, and any exception
 * thrown while reacting is caught and logged rather than reaching the looper.
 */
package app.auth;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.cmcc.migusso.sdk.activity.LoginActivity;
import com.cmcc.migusso.sdk.activity.SecurityVerifyActivity;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public final class LoginMessageHandler extends Handler {
	private WeakReference<LoginActivity> activityRef = null;

	/**
	 * 初始化MessageHandler。
	 */
	public LoginMessageHandler(LoginActivity pActivity) {
		activityRef = new WeakReference<LoginActivity>(pActivity);
	}
	
	@Override
	public final void handleMessage(Message msg) {
		super.handleMessage(msg);
		LoginActivity activity = activityRef.get();
		if (activity == null || activity.isFinishing()) {
			SdkLog.errorTagged("LoginActivity", "is null or finish...");
			return;
		}
		// Focus moves to the root layout before every reaction, so no input field keeps focus
		// while a dialog or new screen appears.
		LoginActivity.focusView(LoginActivity.getRootLayout(activity));
		// 16 is the success message from the token sync thread. The third-party dialog is shown
		// only when the result string, login name and implicit flag are all set; otherwise the
		// screen simply closes.
		if (msg.what == 16) {
			if (!TextUtils.isEmpty(LoginActivity.getResultString(activity)) && !TextUtils.isEmpty(LoginActivity.getLoginUsername(activity)) && !TextUtils.isEmpty(LoginActivity.getImplicitFlag(activity))) {
				LoginActivity.showThirdLoginDialog(activity);
			} else {
				activity.finish();
			}
			return;
		}
		try{
			// This code asks for the SMS permission and leaves the loading indicator up; every
			// other code dismisses it first.
			if(msg.what == 102010) {
				LoginActivity.checkSmsPermission(activity, activity);
			} else {
				activity.dismissLoading();
				switch (msg.what) {
					case 103507://用户错误次数达到上限
						// The error dialog is stored in the screen's loading-dialog slot and then
						// shown from there.
						ErrorDialog errorDialog = new ErrorDialog(activity, activity.getString(SsoUtils.getStringId(activity, "sso_str_up_pwd_err_limit")), "");
						LoginActivity.setLoadingDialog(activity, errorDialog);
						LoginActivity.getLoadingDialog(activity).show();
						break;
					
					case 103607:
						// The result JSON is expected in obj; if it is missing, that is logged and
						// nothing is shown.
						final JSONObject SyncResultJson = (JSONObject)msg.obj;
						if(null == SyncResultJson){
							SdkLog.errorTagged("LoginActivity", "json is null...");
							break;
						}
						String phone = SyncResultJson.optString("smsCode");
						MessageDialog tipD = new MessageDialog(activity, String.format("", phone), (byte) 0);
						LoginActivity.setTipDialog(activity, tipD);
						LoginActivity.getTipDialog(activity).show();
						break;
					case 103508:
						final ErrorDialog passwordErrors4Dialog = new ErrorDialog(activity, 
								activity.getString(SsoUtils.getStringId(activity, "")),"");
						LoginActivity.setLoadingDialog(activity,passwordErrors4Dialog);
						LoginActivity.getLoadingDialog(activity).show();
						break;
					case 103509:
						final ErrorDialog passwordErrors3Dialog = new ErrorDialog(activity, 
								activity.getString(SsoUtils.getStringId(activity, "")),"");
						LoginActivity.setLoadingDialog(activity,passwordErrors3Dialog);
						LoginActivity.getLoadingDialog(activity).show();
						break;
					case 103602:
						// obj must be non-null here and holds the user name that is no longer
						// valid. A phone number is masked in its fourth to seventh digits, so
						// 13812345678 becomes 138****5678. replace swaps every occurrence of those
						// four digits, not only the middle ones.
						String failUserName = msg.obj.toString();
						if(failUserName!=null && StringUtils.isPhoneNumber(failUserName)) {
							String middleDigits = failUserName.substring(3, 7);
							String maskedPhone = failUserName.replace(middleDigits, "****");
							if(maskedPhone!=null) {
								String failphone = String.format("该用户名已失效，请使用手机号码%s进行登录操作。", maskedPhone);
								
								MessageDialog userdialog = new MessageDialog(activity, failphone, (byte) 0);
								LoginActivity.setTipDialog(activity, userdialog);
								LoginActivity.getTipDialog(activity).show();
							}
						} else if(failUserName!=null && StringUtils.isEmail(failUserName)) {
							StringBuilder sb;
							int index = failUserName.indexOf("@");
							int i;
							if (index != 1) {
								if (index <= 1 || index >= 5) {
									String lastFourStars = "****";
									failUserName = failUserName.substring(0,
											(index - 4))
											+ lastFourStars
											+ failUserName.substring(index,
											failUserName.length());
								} else {
									sb = new StringBuilder();
									for (i = 0; i < index - 1; ++i) {
										sb.append("*");
									}

									failUserName = failUserName.substring(0,
											1)
											+ sb.toString()
											+ failUserName.substring(index,
											failUserName.length());
								}
							}
							if(failUserName!=null) {
								String failemail = String.format("该用户名已失效，请使用邮箱%s进行登录操作。", failUserName);
								
								MessageDialog userdialog = new MessageDialog(activity, failemail, (byte) 0);
								LoginActivity.setTipDialog(activity, userdialog);
								LoginActivity.getTipDialog(activity).show();
							}
						} else {
							MessageDialog userdialog = new MessageDialog(activity, 
									"");
							LoginActivity.setTipDialog(activity, userdialog);
							LoginActivity.getTipDialog(activity).show();
						}
						break;
					case 102208://没有短信权限或者网络异常
						MessageDialog noPerDialog = new MessageDialog(activity, "登录失败：网络异常或未获取短信发送权限。您可尝试在手机设置中更改权限，或使用其它方式登录。", (byte) 0);
						LoginActivity.setTipDialog(activity, noPerDialog);
						LoginActivity.getTipDialog(activity).show();
						break;
					case 103204:
						// obj must be non-null; its text is shown directly.
						MessageDialog tipDialog = new MessageDialog(activity, msg.obj.toString(), (byte) 0);
						LoginActivity.setTipDialog(activity, tipDialog);
						LoginActivity.getTipDialog(activity).show();
						break;
					case 103515:
						// 103515 and 103516 both open the security verification screen with
						// request code 53 and pass the code, the user name and the result JSON as
						// text; only 103516 also passes the password. obj must be a JSONObject
						// here.
						LoginActivity.clearNeedAlarm(activity);
						Intent secIntent = new Intent(activity, SecurityVerifyActivity.class);
						secIntent.putExtra("resultCode", 103515);
						secIntent.putExtra("username", LoginActivity.getUsername(activity));
						secIntent.putExtra("resultString", ((JSONObject)msg.obj).toString());
						activity.startActivityForResult(secIntent, 53);
						break;
					case 103516:
						LoginActivity.clearNeedAlarm(activity);
						Intent dynaIntent = new Intent(activity, SecurityVerifyActivity.class);
						dynaIntent.putExtra("resultCode", 103516);
						dynaIntent.putExtra("username", LoginActivity.getUsername(activity));
						dynaIntent.putExtra("password", LoginActivity.getPassword(activity));
						dynaIntent.putExtra("resultString", ((JSONObject)msg.obj).toString());
						activity.startActivityForResult(dynaIntent, 53);
						break;
					default:
						// Any other code, including 20 from the token sync thread, shows obj only
						// when it is present. Empty text goes into an error dialog and any other
						// text into a message dialog.
						if(msg.obj != null){
							if(msg.obj.toString().equals("")){
								LoginActivity.setLoadingDialog(activity, new ErrorDialog(activity, msg.obj.toString(), ""));
								LoginActivity.getLoadingDialog(activity).show();
							} else{
								MessageDialog tipE= new MessageDialog(activity,msg.obj.toString());
								LoginActivity.setTipDialog(activity, tipE);
								LoginActivity.getTipDialog(activity).show();
							}
						}
						break;
				}
			}
		} catch (Exception e) {
			SdkLog.errorTaggedWithThrowable("LoginActivity", e.getLocalizedMessage(), e);
		}
	}
}
