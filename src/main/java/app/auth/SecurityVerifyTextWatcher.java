/*
 * Keeps the OK button's enabled state in step with an input field. Only afterTextChanged acts; the
 * other two callbacks are empty.
 */
package app.auth;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

import com.cmcc.migusso.sdk.activity.SecurityVerifyActivity;

/** 输入框文本内容监听器 */
public final class SecurityVerifyTextWatcher implements TextWatcher {
	
	/** 安全验证登录界面引用 */
	private SecurityVerifyActivity activity;
	
	public SecurityVerifyTextWatcher(SecurityVerifyActivity securityVerifyActivity) {
		activity = securityVerifyActivity;
	}

	/**
	 * Runs after every edit: button getOkButton(activity) is enabled only while the field holds at least one
	 * character.
	 */
	@Override
	public final void afterTextChanged(Editable s) {
		// Deleting the last character disables the button again, but spaces alone still count as
		// text, because TextUtils.isEmpty only checks the length.
		if (TextUtils.isEmpty(s.toString())) {
			SecurityVerifyActivity.getOkButton(activity).setEnabled(false);
		} else {
			SecurityVerifyActivity.getOkButton(activity).setEnabled(true);
		}
	}

	@Override
	public final void beforeTextChanged(CharSequence s, int start, int count,
                                        int after) {}

	@Override
	public final void onTextChanged(CharSequence s, int start, int before,
                                    int count) {}
	
}
