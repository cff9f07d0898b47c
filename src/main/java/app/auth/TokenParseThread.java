/*
 * Worker thread that parses a token for the upgrade activity, holding the activity weakly. If the
 * activity is gone or finishing, the thread does nothing. If the activity has no token process,
 * the thread posts 22 so UpgradeHandler finishes the screen.
 */
package app.auth;

import com.cmcc.migusso.sdk.activity.AbcUpgradeActivity;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public final class TokenParseThread extends Thread {

	private WeakReference<AbcUpgradeActivity> activityRef = null;

	private String token = null;

	public TokenParseThread(AbcUpgradeActivity activity, String token) {
		this.activityRef = new WeakReference<AbcUpgradeActivity>(activity);
        this.token = token;
    }

    @Override
    public void run() {

		AbcUpgradeActivity activity = activityRef.get();
        
        if (activity == null || activity.isFinishing()) {
            SdkLog.debugTagged("AbcUpgradeActivity", "activity is null or finish...");
            return;
        }

		if (AbcUpgradeActivity.getTokenProcess(activity) == null) {
            SdkLog.debugTagged("AbcUpgradeActivity", "mTokenProcess is null");
			if (AbcUpgradeActivity.getHandler(activity) != null) {
				AbcUpgradeActivity.getHandler(activity).sendEmptyMessage(22);
            }
            return;
		}

		JSONObject result = AbcUpgradeActivity.getTokenProcess(activity).parseToken(this.token);
		// The result is handed over on this worker thread, not the UI thread.
		activity.handleAsyncResult(result);
    }

}
