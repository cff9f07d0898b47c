/*
 * Click listener that closes the bind-phone activity by finishing it, without setting a result or
 * doing other cleanup.
 */
package app.auth;

import android.view.View;

import com.cmcc.migusso.sdk.activity.BindPhoneNumActivity;

public final class BindCloseListener implements View.OnClickListener {

	private BindPhoneNumActivity activity;

	public BindCloseListener(BindPhoneNumActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		this.activity.finish();
	}
}
