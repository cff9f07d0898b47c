/*
 * Background thread that turns a login token into a result. It parses the token through the
 * activity's token process, reports an auth event, passes the object to afterLogin, then posts 16
 * on success or 20 with an error text to SecurityVerifyHandler. It returns without posting
 * anything when the screen is gone, the token process is null, parsing yields null, or useSmsLogin
 * shows the login was cancelled.
 */
package app.auth;

import android.content.Context;
import android.os.Message;
import android.text.TextUtils;

import com.cmcc.migusso.sdk.activity.SecurityVerifyActivity;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

/** 登录线程，解析登录token */
public final class SecurityVerifyLoginThread extends Thread {
	
	/** 安全验证登录界面引用 */
	private WeakReference<Context> contextRef = null;
	/** token */
	private String token;
	
	public SecurityVerifyLoginThread(Context context, String token) {
		contextRef = new WeakReference<Context>(context);
		this.token = token;
	}

	@Override
	public final void run() {
		SecurityVerifyActivity securityVerifyActivity = ((SecurityVerifyActivity)contextRef.get());
		if (securityVerifyActivity == null || securityVerifyActivity.isFinishing()) {
			SdkLog.errorTagged("SecVerifyActivity", "is nul or finish");
			return; 
		}
		if (SecurityVerifyActivity.getTokenProcess(securityVerifyActivity) == null) {
			SdkLog.debugTagged("SecVerifyActivity", "mTokenProcess is null");
			return;
		}
		
		// 获取登录结果
		JSONObject object = SecurityVerifyActivity.getTokenProcess(securityVerifyActivity).parseToken(token);
		if (object == null) {
			return;
		}
		// The cancel listeners raise this flag, so a result parsed after the user cancelled is
		// discarded before any event or message.
		if (SdkConfig.getInstance().useSmsLogin) {
			// 登录已被取消，不再处理登录结果
			return;
		}
		SdkLog.debugTagged("SecVerifyActivity", object.toString());
		boolean boolResult = object.optBoolean("result");
		Message message = Message.obtain();
		String errorString = object.optString("errorString");
		if (boolResult) {
			securityVerifyActivity.dismissLoading();
			EventReporter.reportAuthEvent(securityVerifyActivity, SecurityVerifyActivity.getUsername(securityVerifyActivity), 0, 
					System.currentTimeMillis(), GetResultStatus.SUCCESS, ActionResultCode.SUCCESS, "OK");
			message.what = 16;
		} else {
			message.what = 20;
			// An empty or missing errorString falls back to a generic failure text, and the event
			// report carries the same text.
			if (!TextUtils.isEmpty(errorString)) {
				message.obj = errorString;
			} else {
				message.obj = new String("登录失败");
			}
			EventReporter.reportAuthEvent(securityVerifyActivity.context, SecurityVerifyActivity.getUsername(securityVerifyActivity), 0, 
					System.currentTimeMillis(), GetResultStatus.FAIL, ActionResultCode.FAIL, String.valueOf(message.obj));
		}
		// afterLogin runs on both outcomes, before the message goes to the handler.
		SecurityVerifyActivity.getTokenProcess(securityVerifyActivity).afterLogin(object);
		if (SecurityVerifyActivity.getHandler(securityVerifyActivity) != null) {
			SecurityVerifyActivity.getHandler(securityVerifyActivity).sendMessage(message);
		}
	}

}
