/*
 * Callback attached to the upgrade-success dialog; when invoked it forwards to the activity's
 * dialog-confirm step.
 */
package app.auth;

import com.cmcc.migusso.sdk.activity.UpgradeUserActivity;
import com.cmcc.migusso.sdk.common.ICallBack;

/**
 * 对话框回调
 * 
 */
final class UpgradeAuthCallback implements ICallBack {
    
	private UpgradeUserActivity activity;
    
	UpgradeAuthCallback(UpgradeUserActivity activity){
    	this.activity = activity;
    }

    @Override
    public final void callback() {
    	UpgradeUserActivity.onDialogConfirm(activity);
    }
    
}
