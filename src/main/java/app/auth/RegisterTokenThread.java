/*
 * Parses the token returned after registration off the main thread and then closes the register
 * screen. On success afterLogin runs, then 23 closes the screen with RESULT_OK. On failure 22
 * closes the screen, and afterLogin runs after that message is sent. A missing token processor
 * also posts 22, while a null result or a cancelled flow ends the thread with no message.
 */
package app.auth;

import android.content.Context;
import android.os.Message;
import android.text.TextUtils;

import com.cmcc.migusso.sdk.activity.RegisterActivity;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public final class RegisterTokenThread extends Thread {
	private WeakReference<Context> contextRef;

	private String token;

	public RegisterTokenThread(Context pCtx, String pToken) {
		this.contextRef = new WeakReference<Context>(pCtx);
		this.token = pToken;
	}

	@Override
	public final void run() {
		// The context passed in must be the register screen, because it is cast here.
		RegisterActivity activity = (RegisterActivity) contextRef.get();
		if (activity == null || activity.isFinishing()) {
			SdkLog.errorTagged("RegisterActivity", "is null or finish");
			return;
		}
		if (RegisterActivity.getTokenProcess(activity) == null) {
			SdkLog.debugTagged("RegisterActivity", "mTokenProcess is null");
            if (RegisterActivity.getHandler(activity) != null) {
                RegisterActivity.getHandler(activity).sendEmptyMessage(22);
            }
			return;
		}
		JSONObject resultJson = RegisterActivity.getTokenProcess(activity).parseToken(token);
		// useSmsLogin is set when the user cancels, so a token that arrives after that is dropped.
		if (resultJson == null || SdkConfig.getInstance().useSmsLogin) {
			SdkLog.errorTagged("RegisterActivity", "resultJson   is null  or loginCancel is false");
			return;
		}
		SdkLog.debugTagged("RegisterActivity", resultJson.toString());
		boolean result = resultJson.optBoolean("result");
		String errStr = resultJson.optString("errorString");
		if (result) {
			RegisterActivity.getTokenProcess(activity).afterLogin(resultJson);
			if (RegisterActivity.getHandler(activity) != null) {
				RegisterActivity.getHandler(activity).sendEmptyMessage(23);
			}
		} else {
			// 注册失败。
			Message msg = Message.obtain();
			// The error text goes in obj, although the handler closes the screen for 22 without
			// reading it.
			msg.what = 22;
			if (!TextUtils.isEmpty(errStr)) {
				msg.obj = errStr;
			} else {
				msg.obj = new String("");
			}
			if (RegisterActivity.getHandler(activity) != null) {
				RegisterActivity.getHandler(activity).sendMessage(msg);
			}
			RegisterActivity.getTokenProcess(activity).afterLogin(resultJson);
		}
	}
}
