/*
 * Text watcher for the SMS login screen that enables the login button only when the watched field
 * is non-empty and the activity's phone-from-intent flag is set. It stores the non-empty result in
 * the activity's counting flag and reads that flag back to decide.
 */
package app.auth;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

import com.cmcc.migusso.sdk.activity.SmsLoginActivity;

/**
 * 输入监听
 * 
 */
public final class LoginInputWatcher implements TextWatcher {
    
    private SmsLoginActivity activity;
    
    public LoginInputWatcher(SmsLoginActivity activity){
        this.activity = activity;
    }

    @Override
    public final void afterTextChanged(Editable editable) {
        String str = editable.toString();
        // The flag is written before the check below reads it, so the button reflects the text
        // just entered, and clearing the field always disables the button.
        SmsLoginActivity.setCounting(activity, !TextUtils.isEmpty(str));

        if (SmsLoginActivity.isPhoneFromIntent(activity) && SmsLoginActivity.isCounting(activity)) {
            SmsLoginActivity.getLoginButton(activity).setEnabled(true);
        } else {
            SmsLoginActivity.getLoginButton(activity).setEnabled(false);
        }
        
    }

	@Override
	public final void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}

	@Override
	public final void onTextChanged(CharSequence s, int start, int before, int count) {
		
	}
	
}
