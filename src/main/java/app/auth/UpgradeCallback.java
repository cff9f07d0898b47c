/*
 * Runs when the upgrade success dialog calls back. If a password must be set, it starts password
 * login and sets RESULT_OK; otherwise it sets RESULT_CANCELED and finishes the activity.
 */
package app.auth;

import android.app.Activity;

import com.cmcc.migusso.sdk.activity.AbcUpgradeActivity;
import com.cmcc.migusso.sdk.common.ICallBack;

final class UpgradeCallback implements ICallBack {

	private AbcUpgradeActivity activity;

	UpgradeCallback(AbcUpgradeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void callback() {
		if (AbcUpgradeActivity.isNeedSetPwd(activity)) {
			AbcUpgradeActivity.loginByPassword(activity);
			this.activity.setResult(Activity.RESULT_OK);
        } else {
			this.activity.setResult(Activity.RESULT_CANCELED);
			this.activity.finish();
        }
	}

}
