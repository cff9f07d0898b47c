/*
 * Passes a token result to the register screen unless the flow was cancelled; the loading dialog
 * becomes cancellable either way.
 */
package app.auth;

import com.cmcc.migusso.sdk.activity.RegisterActivity;
import com.cmcc.migusso.sdk.auth.TokenListener;

import org.json.JSONObject;

public final class RegisterAuthTokenListener implements TokenListener {
	private RegisterActivity activity;

	public RegisterAuthTokenListener(RegisterActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onGetTokenComplete(JSONObject resultJson) {
		activity.setLoadingCancelable(true);
		// useSmsLogin is set when the user cancels the loading dialog, so a result that arrives
		// late is dropped.
		if (!SdkConfig.getInstance().useSmsLogin) {
			// 处理登录结果
			RegisterActivity.handleTokenResult(activity, resultJson);
		}
	}
}
