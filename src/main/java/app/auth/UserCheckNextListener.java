/*
 * Next-button click listener that passes the account and phone check to the user-check activity's
 * static method, using the activity it was built with.
 */
package app.auth;

import android.view.View;

import com.cmcc.migusso.sdk.activity.AbcUserCheckActivity;

public final class UserCheckNextListener implements View.OnClickListener {

	private AbcUserCheckActivity activity;

	public UserCheckNextListener(AbcUserCheckActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		AbcUserCheckActivity.checkAccountAndPhone(activity);
	}
}
