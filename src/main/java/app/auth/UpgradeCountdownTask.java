/*
 * Timer task for the upgrade screen's SMS countdown. It posts 17 while the count is positive and
 * 18 at zero, leaving view changes to UpgradeHandler, and holds the activity strongly.
 */
package app.auth;

import com.cmcc.migusso.sdk.activity.AbcUpgradeActivity;

import java.util.TimerTask;

public final class UpgradeCountdownTask extends TimerTask {

	private AbcUpgradeActivity activity;

    public UpgradeCountdownTask(AbcUpgradeActivity activity) {
		this.activity = activity;
    }
    
    @Override
    public void run() {

		if (AbcUpgradeActivity.getCountdown(this.activity) > 0) {
			if (AbcUpgradeActivity.getHandler(this.activity) != null) {
				AbcUpgradeActivity.getHandler(this.activity).sendEmptyMessage(17);
            }
        } else if (AbcUpgradeActivity.getHandler(this.activity) != null){
			AbcUpgradeActivity.getHandler(this.activity).sendEmptyMessage(18);
        }

    }  
    
}
