/*
 * Chooses the step after an SMS login from the boolean it is called back with: it either opens the
 * set-password screen for the login phone number or finishes the login screen with RESULT_OK.
 */
package app.auth;

import android.app.Activity;
import android.content.Intent;

import com.cmcc.migusso.sdk.activity.SetPasswordActivity;
import com.cmcc.migusso.sdk.activity.SmsLoginActivity;
import com.cmcc.migusso.sdk.common.BoolCallBack;

/**
 * 回调：设置密码
 * 
 */
public final class SmsLoginSetPasswordCallback implements BoolCallBack {
	
    private SmsLoginActivity activity;
    
    public SmsLoginSetPasswordCallback(SmsLoginActivity activity){
        this.activity = activity;
    }

    @Override
    public final void callback(boolean isSmsLogin) {
        if (isSmsLogin) {
        	
            // 进入设置密码页面
            Intent setPasswordIntent = new Intent(activity, SetPasswordActivity.class);
            setPasswordIntent.putExtra("userName", SmsLoginActivity.getPhoneNumber(activity));
            // FLAG_NEED_LOGIN is passed as true; the change-password callback sends no such extra.
            setPasswordIntent.putExtra("FLAG_NEED_LOGIN", true);
            // Request code 54 is shared with the change-password callback, so the activity sees
            // both screens' results under one code.
            activity.startActivityForResult(setPasswordIntent, 54);
            
        } else {
        	
        	activity.setResult(Activity.RESULT_OK);
        	activity.finish();
        	
        }
    }
    
}
