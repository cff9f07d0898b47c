/*
 * Click listener that finishes the upgrade activity, closing the screen without setting a result.
 */
package app.auth;

import android.view.View;

import com.cmcc.migusso.sdk.activity.AbcUpgradeActivity;

public final class UpgradeCloseListener implements View.OnClickListener {

	private AbcUpgradeActivity activity;

	public UpgradeCloseListener(AbcUpgradeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		this.activity.finish();
	}
}
