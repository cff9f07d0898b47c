/*
 * Handles the server's answer to a registration request. It posts to the register screen's
 * handler, broadcasts the result code and text, and reports timing events measured from the start
 * time given at construction. 102000 is the only code treated as success, and it posts 21 to
 * continue with login. Every other code, and a null result, posts 20 with an error text.
 */
package app.auth;

import android.os.Message;
import android.text.TextUtils;

import com.cmcc.migusso.sdk.activity.RegisterActivity;
import com.cmcc.migusso.sdk.auth.TokenListener;

import org.json.JSONObject;

/**
 *
 * 注册结果监听器。
 */
public final class RegisterResultTokenListener implements TokenListener {
	private RegisterActivity activity;

	/** 开始时间。 */
	private long startTime;

	/**
	 * 初始化注册结果监听器。
	 */
	public RegisterResultTokenListener(RegisterActivity activity, long startTime) {
		this.activity = activity;
		this.startTime = startTime;
	}

	@Override
	public final void onGetTokenComplete(JSONObject resultJson) {
		// A null result is broadcast with code 1 and reported as a failure with an empty cause.
		if (resultJson == null) {
			Message msg = Message.obtain();
			msg.what = 20;
			String cause = new String("");
			msg.obj = cause;
			if (RegisterActivity.getHandler(activity) != null) {
				RegisterActivity.getHandler(activity).sendMessage(msg);
			}
			String value = cause;
            long end = System.currentTimeMillis();
            EventReporter.reportAuthEvent(activity.context,
					RegisterActivity.getPhone(activity),
                                            startTime,
                                            end,
                                            GetResultStatus.FAIL,
                                            ActionResultCode.FAIL,
                                            value);
            SsoUtils.broadcastEvent(activity.context, "",
                    RegisterActivity.getPhone(activity),
                    1,
                    value);
		} else {
			// A missing resultCode reads as -1, which takes the failure path.
			int resultCode = resultJson.optInt("resultCode", -1);
			SsoUtils.broadcastEvent(activity.context, 
					"",
					RegisterActivity.getPhone(activity),
					resultCode,
					resultJson.optString("resultString"));
			String value;
			long end;
			if (resultCode != 102000) {
				Message msg = Message.obtain();
				msg.what = 20;
				msg.arg1 = resultCode;
				// A message mapped from the code is preferred, and the server's resultString is
				// used only when no mapping exists. arg1 keeps the code for the error dialog.
				String errStr = RegisterActivity.getErrorMessage(resultCode);
				if (TextUtils.isEmpty(errStr)) {
					msg.obj = resultJson.optString("resultString");
				} else {
					msg.obj = errStr;
				}
				if (RegisterActivity.getHandler(activity) != null) {
					RegisterActivity.getHandler(activity).sendMessage(msg);
				}
                // The failure event records the same text that was sent to the screen.
                value = String.valueOf(msg.obj);
                end = System.currentTimeMillis();
                EventReporter.reportAuthEvent(activity.context,
                        RegisterActivity.getPhone(activity),
                        startTime, end, GetResultStatus.FAIL, ActionResultCode.FAIL, value);
			} else {
				if (RegisterActivity.getHandler(activity) != null) {
					RegisterActivity.getHandler(activity).sendEmptyMessage(21);
				}
                end = System.currentTimeMillis();
                String result;
                // The auth event takes a fresh end time. The register event uses end and status 0,
                // because the code here is always 102000.
                EventReporter.reportAuthEvent(activity.context,
						RegisterActivity.getPhone(activity),
                        startTime, System.currentTimeMillis(), GetResultStatus.SUCCESS, ActionResultCode.SUCCESS, "");
                result = "";
                EventReporter.reportRegisterEvent(activity.context,
						RegisterActivity.getPhone(activity),
                        startTime,
                        end, resultCode == 102000 ? 0 : 1, result);
			}
		}
	}
}
