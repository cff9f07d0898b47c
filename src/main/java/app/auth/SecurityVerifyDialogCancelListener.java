/*
 * Handles a dialog cancel the same way as SecurityVerifyCancelListener: it raises the shared
 * useSmsLogin flag, then reports a cancelled login to the activity's token process.
 */
package app.auth;

import android.content.DialogInterface;

import com.cmcc.migusso.sdk.activity.SecurityVerifyActivity;

/** 取消Dialog监听器 */
public final class SecurityVerifyDialogCancelListener implements DialogInterface.OnCancelListener {
	
	/** 安全验证登录界面引用 */
	private SecurityVerifyActivity activity;
	
	public SecurityVerifyDialogCancelListener(SecurityVerifyActivity securityVerifyActivity) {
		activity = securityVerifyActivity;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		// Set before loginCancel, so a login thread that checks it afterwards discards its result.
		SdkConfig.getInstance().useSmsLogin = true;
		SecurityVerifyActivity.getTokenProcess(activity).loginCancel(true);
	}

}
