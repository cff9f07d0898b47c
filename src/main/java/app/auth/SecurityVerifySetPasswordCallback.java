/*
 * Mirrors the change-password callback but opens the set-password screen: needLogin true starts it
 * with the user name, and false ends this screen with RESULT_OK.
 */
package app.auth;

import android.app.Activity;
import android.content.Intent;

import com.cmcc.migusso.sdk.activity.SecurityVerifyActivity;
import com.cmcc.migusso.sdk.activity.SetPasswordActivity;
import com.cmcc.migusso.sdk.common.BoolCallBack;

/** 设置密码回调接口 */
public final class SecurityVerifySetPasswordCallback implements BoolCallBack {
	
	/** 安全验证登录界面引用 */
	private SecurityVerifyActivity activity;

	public SecurityVerifySetPasswordCallback(SecurityVerifyActivity securityVerifyActivity) {
		activity = securityVerifyActivity;
	}

	@Override
	public final void callback(boolean needLogin) {
		if (needLogin) {
			Intent intent = new Intent(activity, SetPasswordActivity.class);
			intent.putExtra("userName", SecurityVerifyActivity.getUsername(activity));
			// Uses the same request code 54 as SecurityVerifyChangePasswordCallback, so the two
			// screens share one code in the result.
			activity.startActivityForResult(intent, 54);
		} else {
			activity.setResult(Activity.RESULT_OK);
			activity.finish();
		}
	}

}
