/*
 * Text watcher on the upgrade screen's input. It stores whether the text is non-empty as the
 * activity's password-valid flag and enables the upgrade button exactly when that flag is true.
 */
package app.auth;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

import com.cmcc.migusso.sdk.activity.UpgradeUserActivity;

/**
 * 输入监听
 * 
 */
public final class UpgradeInputWatcher implements TextWatcher {
	
    private UpgradeUserActivity activity;
    
    public UpgradeInputWatcher(UpgradeUserActivity activity){
    	this.activity = activity;
    }
	
	@Override
	public final void afterTextChanged(Editable s) {
		String str = s.toString();
		// Only emptiness is checked: a single character already enables the button, and clearing
		// the field disables it.
		UpgradeUserActivity.setPasswordValid(activity, !TextUtils.isEmpty(str));
		if (UpgradeUserActivity.isPasswordValid(activity)) {
			UpgradeUserActivity.getUpgradeButton(activity).setEnabled(true);
		} else {
			UpgradeUserActivity.getUpgradeButton(activity).setEnabled(false);
		}
		if (s.toString().length() < 6) {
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
