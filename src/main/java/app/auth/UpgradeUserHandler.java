/*
 * Applies upgrade outcomes to the upgrade activity on the handler's thread. Message 20 is a failed
 * upgrade, 21 a success, 22 a cancel or failed login, and 23 a completed login. Each case
 * dismisses loading and then reports through the activity's callback, shows a dialog or finishes.
 * The activity is held weakly, and messages are dropped once it is gone or finishing.
 */
package app.auth;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.cmcc.migusso.sdk.activity.UpgradeUserActivity;

import java.lang.ref.WeakReference;

/**
 * handler
 * 
 */
public final class UpgradeUserHandler extends Handler {
    
    private WeakReference<Context> contextRef = null;
    
    public UpgradeUserHandler(Context context){
    	contextRef = new WeakReference<Context>(context);
    }

    @Override
    public final void handleMessage(Message msg) {
        int ret = msg.what;
        
        // The cast assumes an UpgradeUserActivity context and sits outside the per-case try
        // blocks.
        UpgradeUserActivity activity = (UpgradeUserActivity)contextRef.get();
        if(activity == null || activity.isFinishing()) {
        	SdkLog.errorTagged("UpgradeUserActivity", "is null or finish");
            return;
        }
        
        switch (ret) {
            case 20: // 升级失败
	            try{
	                activity.dismissLoading();
	                // Without text no error is shown, but the activity's callback still receives
	                // false.
	                if (msg.obj != null) {
	                	UpgradeUserActivity.showError(activity, activity, msg.arg1, msg.obj.toString());
	                }
	                if (UpgradeUserActivity.getCallBack(activity) != null) {
	                	UpgradeUserActivity.getCallBack(activity).callback(false);
	                }
                 }catch(Exception ex){
                	SdkLog.errorTaggedWithThrowable("UpgradeUserActivity", ex.getLocalizedMessage(), ex);
                }
                 break;
            case 21: // 升级成功
            	try{
	                activity.dismissLoading();
	                // The success dialog is stored on the activity so that cases 22 and 23 can
	                // dismiss it; its callback leads to the activity's confirm step.
	                UpgradeSuccessDialog confirmDialog = new UpgradeSuccessDialog(activity);
	                confirmDialog.callback = new UpgradeAuthCallback(activity);
	                UpgradeUserActivity.setDialog(activity, confirmDialog);
	                UpgradeUserActivity.getDialog(activity).show();
	                // The callback receives true right after the dialog is shown, before the user
	                // confirms it.
	                if (UpgradeUserActivity.getCallBack(activity) != null) {
	                    UpgradeUserActivity.getCallBack(activity).callback(true);
	                }
	             }catch(Exception ex){
	            	 SdkLog.errorTaggedWithThrowable("UpgradeUserActivity", ex.getLocalizedMessage(), ex);
	            }
                 break;
            case 22: // 取消升级或登录失败
            	try{
                    UpgradeUserActivity.dismissDialog(activity);
    			    activity.dismissLoading();
    
                    // An error dialog appears only when there is text and the login was not
                    // cancelled, so a cancel closes the screen silently.
                    if ((msg.obj != null) && (SdkConfig.getInstance().useSmsLogin == false)) {
                        UpgradeUserActivity.setDialog(activity, new MessageDialog(activity, msg.obj.toString()));
                        UpgradeUserActivity.getDialog(activity).show();
                    }
                    // finish runs in both branches, right after any error dialog is shown.
                    activity.finish();
    			  }catch(Exception ex){
    				  SdkLog.errorTaggedWithThrowable("UpgradeUserActivity", ex.getLocalizedMessage(), ex);
                 }
                 break;
            case 23:
                try {
                	UpgradeUserActivity.dismissDialog(activity);
                    activity.dismissLoading();
                    // Case 23 closes the screen without showing an error or calling the callback.
                    activity.finish();
                } catch (Exception ex) {
                    SdkLog.errorTaggedWithThrowable("UpgradeUserActivity",ex.getLocalizedMessage(), ex);
                }
                break;
            default:
                break;
        }
    }
    
}
