/*
 * Handles the reply to an SMS-code request. A null reply, or any result code other than 102000,
 * becomes message 19 with an error text for SecurityVerifyHandler. A 102000 reply starts a
 * one-second Timer running SecurityVerifyCountdownTask, whose ticks drive messages 17 and 18.
 */
package app.auth;

import android.os.Message;
import android.text.TextUtils;

import com.cmcc.migusso.sdk.activity.SecurityVerifyActivity;
import com.cmcc.migusso.sdk.auth.TokenListener;

import java.util.Timer;

import org.json.JSONObject;

/** 获取TokenListener实现 */
public final class SecurityVerifyTokenListener implements TokenListener {
	
	/** 安全验证登录界面引用 */
	final SecurityVerifyActivity activity;
	
	public SecurityVerifyTokenListener(SecurityVerifyActivity securityVerifyActivity) {
		activity = securityVerifyActivity;
	}

	@Override
	public final void onGetTokenComplete(JSONObject jObject) {
		if (jObject == null) {
			Message message = Message.obtain();
			message.what = 19;
			message.obj = new String("获取短信验证码失败");
			if (SecurityVerifyActivity.getHandler(activity) != null) {
				SecurityVerifyActivity.getHandler(activity).sendMessage(message);
			}
			return;
		}
		
		// 返回错误码
		int code = jObject.optInt("resultCode", -1);
		if (code != 102000) {
			// 返回报错消息
			Message message = Message.obtain();
			message.what = 19;
			message.arg1 = code;
			// For 103510, the reply's smsCode field becomes the shown text instead of a looked-up
			// message.
			if (code == 103510) {
				String smsCode = jObject.optString("smsCode");
				message.obj = smsCode;
			} else {
				String errMsg = SecurityVerifyActivity.getErrorMessage(code);
				if (TextUtils.isEmpty(errMsg)) {
					// 没有对应的提示，使用服务器返回的消息
					errMsg = jObject.optString("resultString");
				}
				message.obj = errMsg;
			}
			if (SecurityVerifyActivity.getHandler(activity) != null) {
				SecurityVerifyActivity.getHandler(activity).sendMessage(message);
			}
			return;
		}
		
		// 成功后开始计时
		SecurityVerifyActivity.setCountdownTimer(activity, new Timer(true));
		SecurityVerifyActivity.getCountdownTimer(activity).schedule(new SecurityVerifyCountdownTask(this), 0, 1000);
	}

}
