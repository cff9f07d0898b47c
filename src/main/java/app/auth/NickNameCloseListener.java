/*
 * Click listener that finishes the nickname-change activity, closing the screen without setting a
 * result.
 */
package app.auth;

import android.view.View;

import com.cmcc.migusso.sdk.activity.ChangeNickNameActivity;

public final class NickNameCloseListener implements View.OnClickListener {

	private ChangeNickNameActivity activity;

	public NickNameCloseListener(ChangeNickNameActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		this.activity.finish();
	}
}
