/*
 * Click handler for the upgrade button that starts the upgrade through the activity; it makes no
 * checks of its own, since the input watcher controls whether the button is enabled.
 */
package app.auth;

import android.view.View;

import com.cmcc.migusso.sdk.activity.UpgradeUserActivity;

/**
 * 升级
 * 
 */
public final class UpgradeClickListener implements View.OnClickListener {
    
    private UpgradeUserActivity activity;
    
    public UpgradeClickListener(UpgradeUserActivity activity){
    	this.activity = activity;
    }
    
	@Override
	public final void onClick(View v) {
		UpgradeUserActivity.startUpgrade(activity);
	}
	
}
