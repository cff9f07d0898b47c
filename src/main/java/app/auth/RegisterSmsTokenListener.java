/*
 * Handles the answer to a request for a registration SMS code. A failure or a null result posts
 * 19, so the screen shows the error and re-enables the button. Success starts the one-second
 * countdown timer.
 */
package app.auth;

import android.os.Message;
import android.text.TextUtils;

import com.cmcc.migusso.sdk.activity.RegisterActivity;
import com.cmcc.migusso.sdk.auth.TokenListener;

import java.util.Timer;

import org.json.JSONObject;

public final class RegisterSmsTokenListener implements TokenListener {
	private RegisterActivity activity;

	public RegisterSmsTokenListener(RegisterActivity activity) {
		this.activity = activity;
	}


	@Override
	public final void onGetTokenComplete(JSONObject resultJson) {
		if (resultJson == null) {
			Message msg = Message.obtain();
			msg.what = 19;
			msg.obj = new String("");
			if (RegisterActivity.getHandler(activity) != null) {
				RegisterActivity.getHandler(activity).sendMessage(msg);
			}
		} else {
			int resultCode = resultJson.optInt("resultCode", -1);
			if (resultCode != 102000) {
				Message msg = Message.obtain();
				msg.what = 19;
				msg.arg1 = resultCode;
				// For 103510 the text shown is the smsCode field of the result, not a mapped
				// message.
				if (resultCode == 103510) {
					msg.obj = resultJson.optString("smsCode");
				} else {
					String errStr = RegisterActivity.getErrorMessage(resultCode);
					if (TextUtils.isEmpty(errStr)) {
						msg.obj = resultJson.optString("resultString");
					} else {
						msg.obj = errStr;
					}
				}
				if (RegisterActivity.getHandler(activity) != null) {
					RegisterActivity.getHandler(activity).sendMessage(msg);
				}
			} else {
				// A daemon timer does not keep the process alive. It runs the countdown task at
				// once and then every 1000 ms, and it is stored on the screen so that message 18
				// can cancel it.
				RegisterActivity.setTimer(activity, new Timer(true));
				RegisterActivity.getTimer(activity).schedule(new RegisterCountdownTask(activity), 0, 1000);
			}
		}
	}
	
}
