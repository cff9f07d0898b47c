/*
 * Token callback that passes the bind result JSON straight to the bind-phone activity's handler
 * method and keeps a strong reference to the activity.
 */
package app.auth;

import com.cmcc.migusso.sdk.activity.BindPhoneNumActivity;
import com.cmcc.migusso.sdk.auth.TokenListener;

import org.json.JSONObject;

public final class BindPhoneTokenListener implements TokenListener {

	private BindPhoneNumActivity activity;

	public BindPhoneTokenListener(BindPhoneNumActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onGetTokenComplete(JSONObject result) {
		BindPhoneNumActivity.handleBindResult(this.activity, result);
	}
}
