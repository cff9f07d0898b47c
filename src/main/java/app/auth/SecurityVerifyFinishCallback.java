/*
 * Callback with no arguments that only finishes the security-verify screen and sets no result.
 */
package app.auth;

import com.cmcc.migusso.sdk.activity.SecurityVerifyActivity;
import com.cmcc.migusso.sdk.common.ICallBack;

/** 关闭界面回调接口 */
public final class SecurityVerifyFinishCallback implements ICallBack {

	/** 安全验证登录界面引用 */
	private SecurityVerifyActivity activity;

	public SecurityVerifyFinishCallback(SecurityVerifyActivity securityVerifyActivity) {
		activity = securityVerifyActivity;
	}

	@Override
	public final void callback() {
		activity.finish();
	}

}
