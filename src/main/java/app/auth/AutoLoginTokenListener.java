/*
 * Receives the token result of a login attempt, hands it back to the login screen, then reports
 * the outcome. The screen is held weakly, so a result that arrives after the screen is gone or
 * finishing is logged and dropped instead of touching a dead activity.
 */
package app.auth;

import android.text.TextUtils;

import com.cmcc.migusso.sdk.activity.LoginActivity;
import com.cmcc.migusso.sdk.auth.TokenListener;
import com.zendarel.uem.statistics.other.AuthAgent;
import com.zendarel.uem.statistics.other.ULoginType;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public final class AutoLoginTokenListener implements TokenListener {
	private WeakReference<LoginActivity> activityRef = null;

	private String loginMode;

	public AutoLoginTokenListener(LoginActivity pActivity, String pLoginMode) {
		this.activityRef = new WeakReference<LoginActivity>(pActivity);
		this.loginMode = pLoginMode;
	}

  @Override
	public final void onGetTokenComplete(JSONObject resultJson) {
		LoginActivity activity = activityRef.get();
		if (activity == null || activity.isFinishing()) {
			SdkLog.errorTagged("LoginActivity", "is null or finish...");
			return;
		}
		SdkLog.errorTagged("autologin", "json:" + resultJson.toString());
		
		// Whether the loading dialog may be cancelled follows this screen's register setting.
		activity.setLoadingCancelable(LoginActivity.isRegisterEnabled(activity));
		LoginActivity.handleLoginResult(activity, resultJson, loginMode);
		long endTime = System.currentTimeMillis();
		// The name kept on the screen wins; the one in the result JSON is used only when that is
		// empty.
		String username = LoginActivity.getUsername(activity);
		if (TextUtils.isEmpty(username))
			username = resultJson.optString("username");
		// An empty login mode is reported as an automatic login and any other value as an account
		// login. The click time recorded by the screen is the start of the measured interval.
		EventReporter.reportLoginEvent(activity,
									   username,
									   TextUtils.isEmpty(loginMode) ? LoginType.AUTOLOGIN : LoginType.ACCOUNTLOGIN,
									   ResultCodes.TYPE_ONE,
									   activity.clickTimeMillis, 
									   endTime,
									   resultJson);
		AuthAgent.authInfoChange(activity.getApplicationContext(),
								 username,
								 ULoginType.USER_NAME,
								 "UnionSDK-20AndriodV2.5.3");
 
		// Reset so the next report does not reuse this click time as its start.
		activity.clickTimeMillis = 0L;
	}
}
