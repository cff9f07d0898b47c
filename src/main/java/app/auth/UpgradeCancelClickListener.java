/*
 * Click handler for cancelling the upgrade. It dismisses the activity's dialog first and then
 * finishes the activity, without cancelling the token process the way the dialog-cancel listener
 * does.
 */
package app.auth;

import android.view.View;

import com.cmcc.migusso.sdk.activity.UpgradeUserActivity;

public final class UpgradeCancelClickListener implements View.OnClickListener {
    
    private UpgradeUserActivity activity;
    
    public UpgradeCancelClickListener(UpgradeUserActivity activity){
    	this.activity = activity;
    }
    
	@Override
	public final void onClick(View v) {
        UpgradeUserActivity.dismissDialog(activity);
        activity.finish();
	}

}
