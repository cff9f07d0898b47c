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
        // The loading view is made cancelable (or not) before the result is handled.
        activity.setLoadingCancelable(UpgradeUserActivity.getPendingData(activity));
        UpgradeUserActivity.handleTokenResult(activity, response);
    }
    
}
