/*
 * When the login progress dialog is cancelled, sets the shared SdkConfig useSmsLogin flag and asks
 * the activity's token process to cancel the login.
 */
package app.auth;

import android.content.DialogInterface;

import com.cmcc.migusso.sdk.activity.SmsLoginActivity;

/**
 * 取消登录监听
 * 
 */
public final class SmsLoginCancelListener implements DialogInterface.OnCancelListener {
	
    private SmsLoginActivity activity;
    
    public SmsLoginCancelListener(SmsLoginActivity activity){
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface oCancelDialog) {
        // The login thread checks this flag after parsing the token and drops the result when it
        // is true.
        SdkConfig.getInstance().useSmsLogin = true;
        SmsLoginActivity.getTokenProcess(activity).loginCancel(true);
    }
    
}
