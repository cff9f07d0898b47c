/*
 * Submit is enabled only while both the phone field (isSms) and the code field (counting) are
 * non-empty. PhoneInputWatcher applies the same rule from the phone side, so an edit to either
 * field keeps the button in step.
 */
package app.auth;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

import com.cmcc.migusso.sdk.activity.BindPhoneNumActivity;

public final class CodeInputWatcher implements TextWatcher {

	private BindPhoneNumActivity activity;

	public CodeInputWatcher(BindPhoneNumActivity activity) {
		this.activity = activity;
	}

	@Override
	public void afterTextChanged(Editable editable) {
		BindPhoneNumActivity.setCounting(this.activity, !TextUtils.isEmpty(editable.toString()));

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
