/*
 * Passes every token reply, null included, unchanged to handleTokenResult. It holds the activity
 * strongly and does no finishing check, unlike SetPasswordWeakTokenListener.
 */
package app.auth;

import com.cmcc.migusso.sdk.activity.SetPasswordActivity;
import com.cmcc.migusso.sdk.auth.TokenListener;

import org.json.JSONObject;

/** 获取TokenListener实现 */
public final class SetPasswordTokenListener implements TokenListener {
	
	/** 设置密码界面引用 */
	private SetPasswordActivity activity;
	
	public SetPasswordTokenListener(SetPasswordActivity setPasswordActivity) {
		activity = setPasswordActivity;
	}

	@Override
	public final void onGetTokenComplete(JSONObject jObject) {
		SetPasswordActivity.handleTokenResult(activity, jObject);
	}

}
