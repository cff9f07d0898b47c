/*
 * Receives the token reply for the security-verify screen through a weak reference, so a pending
 * request does not keep the screen alive. A collected or finishing screen only logs. Otherwise it
 * sets whether loading can be cancelled from isNeedLogin, hands the reply to handleVerifyResult,
 * then reports an SMS login event carrying the raw reply.
 */
package app.auth;

import com.cmcc.migusso.sdk.activity.SecurityVerifyActivity;
import com.cmcc.migusso.sdk.auth.TokenListener;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

/** 获取Token回调接口 */
public final class SecurityVerifyWeakTokenListener implements TokenListener {
	
	/** 安全验证登录界面引用 */
	private WeakReference<SecurityVerifyActivity> activityRef = null;
	
	public SecurityVerifyWeakTokenListener(SecurityVerifyActivity securityVerifyActivity) {
		activityRef = new WeakReference<SecurityVerifyActivity>(securityVerifyActivity);
	}

	@Override
	public final void onGetTokenComplete(JSONObject jObject) {
		SecurityVerifyActivity securityVerifyActivity = activityRef.get();
		if (securityVerifyActivity == null || securityVerifyActivity.isFinishing()) {
			SdkLog.errorTagged("SecVerifyActivity", "is null or finish...");
			return;
		}
		securityVerifyActivity.setLoadingCancelable(SecurityVerifyActivity.isNeedLogin(securityVerifyActivity));
		SecurityVerifyActivity.handleVerifyResult(securityVerifyActivity, jObject);
		EventReporter.reportLoginEvent(securityVerifyActivity, SecurityVerifyActivity.getUsername(securityVerifyActivity), LoginType.SMSLOGIN, 
				ResultCodes.TYPE_ONE, 0, System.currentTimeMillis(), jObject);
	}

}
