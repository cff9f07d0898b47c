/*
 * Keeps the SMS-code and login buttons of the SMS login screen in step with an input field's text.
 * Only afterTextChanged acts.
 */
package app.auth;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

import com.cmcc.migusso.sdk.activity.SmsLoginActivity;

/** 输入框文本内容监听器 */
public final class SmsLoginTextWatcher implements TextWatcher {
	
	/**短信登录界面引用 */
	private SmsLoginActivity activity;
	
	public SmsLoginTextWatcher(SmsLoginActivity smsLoginActivity) {
		activity = smsLoginActivity;
	}

	@Override
	public final void afterTextChanged(Editable s) {
		// The flag stored here is whether the field holds text, and both checks below read it
		// back.
		SmsLoginActivity.setPhoneFromIntent(activity, !TextUtils.isEmpty(s.toString()));
		// The SMS button needs text and getRemainingSeconds equal to getTotalCountdown. For
		// example, with a total of 60 and 42 remaining, it stays disabled.
		if (SmsLoginActivity.isPhoneFromIntent(activity) && SmsLoginActivity.getRemainingSeconds(activity) == SmsLoginActivity.getTotalCountdown(activity)) {
			SmsLoginActivity.getSmsButtonOf(activity).setEnabled(true);
		} else {
			SmsLoginActivity.getSmsButtonOf(activity).setEnabled(false);
		}
		// The login button needs text and isCounting true.
		if (SmsLoginActivity.isPhoneFromIntent(activity) && SmsLoginActivity.isCounting(activity)) {
			SmsLoginActivity.getLoginButton(activity).setEnabled(true);
		} else {
			SmsLoginActivity.getLoginButton(activity).setEnabled(false);
		}
	}

	@Override
	public final void beforeTextChanged(CharSequence s, int start, int count,
                                        int after) {}

	@Override
	public final void onTextChanged(CharSequence s, int start, int before,
                                    int count) {}
	
}
