package app.auth;

import com.cmcc.migusso.sdk.activity.UpgradeUserActivity;
import com.cmcc.migusso.sdk.auth.TokenListener;

import org.json.JSONObject;

/**
 * token监听
 * 
 */
public final class UpgradeCompleteListener implements TokenListener {
    
	private UpgradeUserActivity activity;
    
    public UpgradeCompleteListener(UpgradeUserActivity activity){
    	this.activity = activity;
    }

    @Override
    public final void onGetTokenComplete(JSONObject response) {
        // Loading is shown before the result is handled, and that handling may hide it again.
        activity.showLoading(UpgradeUserActivity.getPendingData(activity));
        UpgradeUserActivity.handleTokenResult(activity, response);
    }
    
}
