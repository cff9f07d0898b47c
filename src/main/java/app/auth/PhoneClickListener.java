/*
 * Click handler for the phone number entry on the user management screen. With no msisdn stored it
 * starts the bind-phone screen, and otherwise it starts old-phone verification, each under its own
 * request code.
 */
package app.auth;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.cmcc.migusso.sdk.activity.BindPhoneNumActivity;
import com.cmcc.migusso.sdk.activity.UserManageActivity;
import com.cmcc.migusso.sdk.activity.VerifyOldPhoneActivity;

/**
 * 点击手机号
 * 
 */
public final class PhoneClickListener implements View.OnClickListener {
	
    private UserManageActivity activity;
    
	public PhoneClickListener(UserManageActivity activity){
	    this.activity = activity;
	}
	
	@Override
	public final void onClick(View v) {
		// A null or empty msisdn counts as unbound, because TextUtils.isEmpty returns true for
		// both.
		if (TextUtils.isEmpty(UserManageActivity.getMsisdn(activity))) {
			Intent bindPhoneNumIntent = new Intent();
			bindPhoneNumIntent.putExtra("userName", UserManageActivity.getUserName(activity));
			bindPhoneNumIntent.putExtra("bindType",
					1);
			bindPhoneNumIntent.setClass(activity, BindPhoneNumActivity.class);
			activity.startActivityForResult(bindPhoneNumIntent,
					98);
		} else {
			// A stored msisdn that fails the phone-number check starts no screen, so the click has
			// no effect.
			if (StringUtils.isPhoneNumber(UserManageActivity.getMsisdn(activity))) {
				Intent modifyIntent = new Intent();
				modifyIntent.setClass(activity, VerifyOldPhoneActivity.class);
				modifyIntent.putExtra("msisdn", UserManageActivity.getMsisdn(activity));
				activity.startActivityForResult(modifyIntent,
						99);
			}
		}
	}
	
}
