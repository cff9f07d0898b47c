/*
 * Click listener that finishes the user-check activity, closing the screen without setting a
 * result.
 */
package app.auth;

import android.view.View;

import com.cmcc.migusso.sdk.activity.AbcUserCheckActivity;

public final class UserCheckCloseListener implements View.OnClickListener {

	private AbcUserCheckActivity activity;

	public UserCheckCloseListener(AbcUserCheckActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		this.activity.finish();
	}
}
