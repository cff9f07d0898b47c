/*
 * Picks the step after verification: needLogin true opens the change-password screen with the user
 * name, and false ends this screen with RESULT_OK.
 */
package app.auth;

import android.app.Activity;
import android.content.Intent;

import com.cmcc.migusso.sdk.activity.ChangePasswordActivity;
import com.cmcc.migusso.sdk.activity.SecurityVerifyActivity;
import com.cmcc.migusso.sdk.common.BoolCallBack;

/** 更改密码回调接口 */
public final class SecurityVerifyChangePasswordCallback implements BoolCallBack {
	
	/** 安全验证登录界面引用 */
	private SecurityVerifyActivity activity;

	public SecurityVerifyChangePasswordCallback(SecurityVerifyActivity securityVerifyActivity) {
		activity = securityVerifyActivity;
	}

	@Override
	public final void callback(boolean needLogin) {
		if (needLogin) {
			Intent intent = new Intent(activity, ChangePasswordActivity.class);
			intent.putExtra("userName", SecurityVerifyActivity.getUsername(activity));
			// Android hands 54 back as the request code to this activity's onActivityResult when
			// the opened screen ends.
			activity.startActivityForResult(intent, 54);
		} else {
			activity.setResult(Activity.RESULT_OK);
			activity.finish();
		}
	}

}
