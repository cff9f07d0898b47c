/*
 * Token callback shared by the upgrade screen's requests. It keeps the activity weakly and drops
 * results once the activity is gone or finishing.
 */
package app.auth;

import com.cmcc.migusso.sdk.activity.AbcUpgradeActivity;
import com.cmcc.migusso.sdk.auth.TokenListener;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

/**
 * Routes a token result by mode: 0 to the SMS-code result, MODE_UPGRADE to upgrade, MODE_LOGIN to login.
 * Any other mode is ignored.
 */
public final class UpgradeTokenListener implements TokenListener {

	/**
	 * These constants are public and not final, so they must stay distinct from each other and
	 * from 0 for the routing below to work.
	 */
	public static int MODE_UPGRADE = 1;
	public static int MODE_LOGIN = 2;

	private WeakReference<AbcUpgradeActivity> activityRef;

    /**
     * The mode is fixed at construction, so each listener serves one request kind.
     */
    private int mode = 0;

	public UpgradeTokenListener(AbcUpgradeActivity activity, int mode) {
		this.activityRef = new WeakReference<AbcUpgradeActivity>(activity);
        this.mode = mode;
    }

	@Override
	public void onGetTokenComplete(JSONObject result) {

		AbcUpgradeActivity activity = activityRef.get();
        
        if (activity == null || activity.isFinishing()) {
            SdkLog.debugTagged("AbcUpgradeActivity", " is null or finished");
            return;
        }
        
        if (this.mode == 0) {
			AbcUpgradeActivity.handleSmsCodeResult(activity, result);
        } else if (this.mode == MODE_UPGRADE) {
			AbcUpgradeActivity.handleUpgradeResult(activity, result);
        } else if (this.mode == MODE_LOGIN) {
			AbcUpgradeActivity.handleTokenResult(activity, result);
        }

    }

}
