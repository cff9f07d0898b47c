/*
 * Parses a login token off the main thread and tells the login screen the outcome through its
 * message handler. On success the user is recorded in the login history and the message is 16; on
 * failure it is 20 and carries the error text. The token processor's afterLogin sees the result in
 * both cases before the message is sent.
 */
package app.auth;

import android.content.Context;
import android.os.Message;
import android.text.TextUtils;

import com.cmcc.migusso.sdk.activity.LoginActivity;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public final class LoginSyncThread extends Thread {
	private WeakReference<Context> contextRef;

	private String token;

	public LoginSyncThread(Context pCtx, String pToken) {
		this.contextRef = new WeakReference<Context>(pCtx);
		this.token = pToken;
	}

	@Override
	public final void run() {
		// The context passed in must be the login screen itself, because it is cast here.
		LoginActivity activity = (LoginActivity) contextRef.get();
		if (activity == null || activity.isFinishing()) {
			SdkLog.errorTagged("LoginActivity", "is null or finish");
			return;
		}
		if (LoginActivity.getTokenProcess(activity) == null) {
			SdkLog.errorTagged("LoginActivity", "mTokenProcess is null");
			return;
		}
		JSONObject resultJson = LoginActivity.getTokenProcess(activity).parseToken(token);
		// A null parse result, or the shared useSmsLogin flag being set, ends the thread without
		// sending any message to the screen.
		if (resultJson == null || SdkConfig.getInstance().useSmsLogin) {
			return;
		}
		SdkLog.debugTagged("LoginActivity handle SyncResult ", resultJson.toString());
		boolean result = resultJson.optBoolean("result");
		String errStr = resultJson.optString("errorString");
		Message msg = Message.obtain();
		if (result) {
			if (!TextUtils.isEmpty(LoginActivity.getUsername(activity))) {
				SsoUtils.addSsoHistoryUser(activity, LoginActivity.getUsername(activity));
			}
			LoginActivity.clearNeedAlarm(activity);
			activity.dismissLoading();
			msg.what = 16;
		} else {
			msg.what = 20;
			if (!TextUtils.isEmpty(errStr)) {
				// obj is never null on failure: it holds the error text, or an empty string when
				// there is none.
				msg.obj = errStr;
			} else {
				msg.obj = new String("");
			}
		}

		LoginActivity.getTokenProcess(activity).afterLogin(resultJson);
		// Without a handler the outcome still reaches afterLogin, but the screen gets no message.
		if (LoginActivity.getMessageHandler(activity) != null) {
			LoginActivity.getMessageHandler(activity).sendMessage(msg);
		}
	}
}
