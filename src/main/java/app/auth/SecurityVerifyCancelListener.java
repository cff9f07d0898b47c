/*
 * On a dialog cancel, raises the shared useSmsLogin flag and tells the activity's token process
 * that login was cancelled.
 */
package app.auth;

import android.content.DialogInterface;

import com.cmcc.migusso.sdk.activity.SecurityVerifyActivity;

/** 取消监听器 */
public final class SecurityVerifyCancelListener implements DialogInterface.OnCancelListener {
	
	/** 安全验证登录界面引用 */
	private SecurityVerifyActivity activity;

	public SecurityVerifyCancelListener(SecurityVerifyActivity securityVerifyActivity) {
		activity = securityVerifyActivity;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		// SecurityVerifyLoginThread reads this flag and drops a late login result once it is set.
		SdkConfig.getInstance().useSmsLogin = true;
		SecurityVerifyActivity.getTokenProcess(activity).loginCancel(true);
	}

}
