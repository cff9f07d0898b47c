/*
 * Token callback for the account check. It logs the call, drops the result when the activity was
 * collected or is finishing, and otherwise passes the JSON to the activity's check-result handler.
 * The weak reference keeps a slow reply from holding the screen in memory.
 */
package app.auth;

import com.cmcc.migusso.sdk.activity.AbcUserCheckActivity;
import com.cmcc.migusso.sdk.auth.TokenListener;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public final class UserCheckTokenListener implements TokenListener {

	private final WeakReference<AbcUserCheckActivity> activityRef;

	public UserCheckTokenListener(AbcUserCheckActivity activity) {
		this.activityRef = new WeakReference<AbcUserCheckActivity>(activity);
    }

	@Override
	public void onGetTokenComplete(JSONObject result) {
        SdkLog.debug("AbcUserCheckActivity onGetTokenComplete");
        
		AbcUserCheckActivity activity = this.activityRef.get();
        
        if (activity == null || activity.isFinishing()) {
            SdkLog.debugTagged("AbcUserCheckActivity", " is null or finished");
            return;
        }

		AbcUserCheckActivity.handleCheckResult(activity, result);
    }

}
