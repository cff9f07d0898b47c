/*
 * Re-evaluates the register form after every edit and enables its two buttons to match.
 */
package app.auth;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

import com.cmcc.migusso.sdk.activity.RegisterActivity;

public final class RegisterInputWatcher implements TextWatcher {
	private RegisterActivity activity;

	public RegisterInputWatcher(RegisterActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void afterTextChanged(Editable s) {
		// All three flags are recomputed from the fields on each change; the message handler also
		// reads the phone flag when it re-enables the SMS button.
		RegisterActivity.setPhoneFilled(activity, !TextUtils.isEmpty(RegisterActivity.getPhoneEdit(activity).getText()));
		RegisterActivity.setSmsFilled(activity, !TextUtils.isEmpty(RegisterActivity.getSmsCodeEdit(activity).getText()));
		RegisterActivity.setPwdFilled(activity, !TextUtils.isEmpty(RegisterActivity.getPasswordEdit(activity).getText()));

		// The SMS button turns on only when a phone number is entered and no countdown is running,
		// meaning the count equals its total. With a total of 60 the button is enabled at 60 and
		// disabled at 45, mid-countdown.
		if (RegisterActivity.isPhoneFilled(activity) && RegisterActivity.getCountdown(activity) == RegisterActivity.getSmsCountdownTotal(activity)) {
			RegisterActivity.getGetSmsButton(activity).setEnabled(true);
		} else {
			RegisterActivity.getGetSmsButton(activity).setEnabled(false);
		}

		// The register button needs all three fields to be non-empty; their content is not
		// validated here.
		if (RegisterActivity.isPhoneFilled(activity) && RegisterActivity.isSmsFilled(activity) && RegisterActivity.isPwdFilled(activity)) {
			RegisterActivity.getRegisterButton(activity).setEnabled(true);
		} else {
			RegisterActivity.getRegisterButton(activity).setEnabled(false);
		}
	}

	@Override
	public final void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public final void onTextChanged(CharSequence s, int start, int before, int count) {

	}
}
