/*
 * When the upgrade dialog is cancelled, sets SdkConfig.useSmsLogin, cancels the token process's
 * login and posts message 22, so the handler dismisses dialogs and loading and finishes the
 * activity.
 */
package app.auth;

import android.content.DialogInterface;
import android.os.Message;

import com.cmcc.migusso.sdk.activity.UpgradeUserActivity;

/**
 * 取消升级
 * 
 */
public final class UpgradeCancelListener implements DialogInterface.OnCancelListener {
    
    private UpgradeUserActivity activity;
    
    public UpgradeCancelListener(UpgradeUserActivity activity){
    	this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface oCancelDialog) {
        // With useSmsLogin set, the token thread drops any late result, and the handler's 22 case
        // shows no error dialog; msg.obj is null here in any case.
        SdkConfig.getInstance().useSmsLogin = true;
        UpgradeUserActivity.getTokenProcess(activity).loginCancel(true);
        Message msg = Message.obtain();
        msg.what = 22;
        if(UpgradeUserActivity.getHandler(activity) != null) {
        	UpgradeUserActivity.getHandler(activity).sendMessage(msg);
        }
    }
    
}
