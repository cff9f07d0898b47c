/*
 * Handles the back button of the register screen: it hides the soft keyboard, stops the leave
 * prompt and closes the screen.
 */
package app.auth;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.cmcc.migusso.sdk.activity.RegisterActivity;

public final class RegisterBackListener implements View.OnClickListener {
	private RegisterActivity activity;

	public RegisterBackListener(RegisterActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm.isActive()) {
			// The keyboard is hidden using the phone field's window token, so that field must
			// exist when back is pressed.
			imm.hideSoftInputFromWindow(RegisterActivity.getPhoneEdit(activity).getWindowToken(), 0);
		}
		RegisterActivity.stopLeaveTip(activity);
		activity.finish();
	}
}
