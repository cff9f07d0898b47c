/*
 * Delivers a token reply to handleLoginResult on the set-password screen through a weak reference,
 * so a pending request does not keep the screen alive. A collected or finishing screen only logs.
 */
package app.auth;

import com.cmcc.migusso.sdk.activity.SetPasswordActivity;
import com.cmcc.migusso.sdk.auth.TokenListener;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

/** 获取Token回调接口 */
public final class SetPasswordWeakTokenListener implements TokenListener {
	
	/** 设置密码界面引用 */
	private WeakReference<SetPasswordActivity> activityRef = null;
	
	public SetPasswordWeakTokenListener(SetPasswordActivity setPasswordActivity) {
		activityRef = new WeakReference<SetPasswordActivity>(setPasswordActivity);
	}

	@Override
	public final void onGetTokenComplete(JSONObject jObject) {
		// get() returns null once the activity has been collected.
		SetPasswordActivity activity = activityRef.get();
		if (activity == null || activity.isFinishing()) {
			SdkLog.errorTagged("SetPasswordActivity", "is null or finish...");
			return;
		}
		// The reply is handled only while getNeedLogin(activity) is true; otherwise it is dropped.
		if (SetPasswordActivity.getNeedLogin(activity)) {
			SetPasswordActivity.handleLoginResult(activity, jObject);
		}
	}

}
