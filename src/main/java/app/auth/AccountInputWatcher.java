/*
 * Enables the activity's next button only while the account field holds text, checking after each
 * edit; the other two TextWatcher callbacks are required by the interface and do nothing.
 */
package app.auth;

import android.text.Editable;
import android.text.TextWatcher;

import com.cmcc.migusso.sdk.activity.AbcUserCheckActivity;

public final class AccountInputWatcher implements TextWatcher {

	private AbcUserCheckActivity activity;

	public AccountInputWatcher(AbcUserCheckActivity activity) {
		this.activity = activity;
	}

	@Override
	public void afterTextChanged(Editable editable) {
		// A null editable counts as empty, so the button is disabled.
		if (editable != null && editable.length() > 0) {
			AbcUserCheckActivity.getNextButton(this.activity).setEnabled(true);
		} else {
			AbcUserCheckActivity.getNextButton(this.activity).setEnabled(false);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
	 int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

}
