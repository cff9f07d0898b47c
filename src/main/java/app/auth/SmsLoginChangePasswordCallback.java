/*
 * Chooses the step after an SMS login from whether the account has a password. With a password it
 * opens the change-password screen for the login phone number; without one it finishes the login
 * screen with RESULT_OK.
 */
package app.auth;

import android.app.Activity;
import android.content.Intent;

import com.cmcc.migusso.sdk.activity.ChangePasswordActivity;
import com.cmcc.migusso.sdk.activity.SmsLoginActivity;
import com.cmcc.migusso.sdk.common.BoolCallBack;

/**
 * 修改密码回调
 * 
 */
public final class SmsLoginChangePasswordCallback implements BoolCallBack {
    
    private SmsLoginActivity activity;
    
    public SmsLoginChangePasswordCallback(SmsLoginActivity activity){
        this.activity = activity;
    }

    @Override
    public final void callback(boolean hasPwd) {
        if (hasPwd) {
        	
            // 进入修改密码页面
            Intent intentSso = new Intent(activity, ChangePasswordActivity.class);
            intentSso.putExtra("userName", SmsLoginActivity.getPhoneNumber(activity));
            // Request code 54 is also used by the set-password callback, so both screens report
            // back under one code.
            activity.startActivityForResult(intentSso, 54);
            
        } else {
        	
            activity.setResult(Activity.RESULT_OK);
            activity.finish();
            
        }
    }
    
}
