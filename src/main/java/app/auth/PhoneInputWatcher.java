/*
 * On each edit of the phone field, stores whether the field is non-empty in the isSms flag and
 * updates the SMS and submit buttons from that flag.
 */
package app.auth;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

import com.cmcc.migusso.sdk.activity.BindPhoneNumActivity;

public final class PhoneInputWatcher implements TextWatcher {

	private BindPhoneNumActivity activity;

	public PhoneInputWatcher(BindPhoneNumActivity activity) {
		this.activity = activity;
	}

	@Override
	public void afterTextChanged(Editable editable) {
		BindPhoneNumActivity.setIsSms(this.activity, !TextUtils.isEmpty(editable.toString()));

		// The SMS button is re-enabled only when no countdown is running, meaning the count sits
		// at its maximum. It is never disabled here, so clearing the field leaves it in its
		// current state.
		if (BindPhoneNumActivity.getIsSms(this.activity)
				&& BindPhoneNumActivity.getCountdown(this.activity) == BindPhoneNumActivity.getMaxCountdown(this.activity)) {
			BindPhoneNumActivity.getSmsButton(this.activity).setEnabled(true);
		}

		if (BindPhoneNumActivity.getIsSms(this.activity) && BindPhoneNumActivity.getCounting(this.activity)) {
			BindPhoneNumActivity.getSubmitButton(this.activity).setEnabled(true);
		} else {
			BindPhoneNumActivity.getSubmitButton(this.activity).setEnabled(false);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}
}
