/*
 * Reacts to edits in the new-password field. It records through setSubmitting whether the field
 * has text and enables the OK button to match. It also shows a format tip when the text contains
 * multi-byte characters.
 */
package app.auth;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

import com.cmcc.migusso.sdk.activity.SetPasswordActivity;

/** 设置密码输入框文本内容监听器 */
public final class SetPasswordTextWatcher implements TextWatcher {
	
	/** 设置密码界面引用 */
	private SetPasswordActivity activity;
	
	public SetPasswordTextWatcher(SetPasswordActivity setPasswordActivity) {
		activity = setPasswordActivity;
	}

	@Override
	public final void afterTextChanged(Editable s) {
		// The flag is read straight back, so the button state always matches whether the field has
		// text.
		SetPasswordActivity.setSubmitting(activity, !TextUtils.isEmpty(s.toString()));
		if (SetPasswordActivity.isSubmitting(activity)) {
			SetPasswordActivity.getOkButton(activity).setEnabled(true);
		} else {
			SetPasswordActivity.getOkButton(activity).setEnabled(false);
		}
		// The tip does not change the button state already set above; a short text gets no tip.
		if (StringUtils.hasMultiByteChars(s.toString())) {
			activity.showTip("请输入6-16位数字、字母和特殊字符");
		} else if (s.toString().length() < 6) {
			// 设置密码长度不足6位不提示
		}
	}

	@Override
	public final void beforeTextChanged(CharSequence s, int start, int count,
                                        int after) {}

	@Override
	public final void onTextChanged(CharSequence s, int start, int before,
                                    int count) {}

}
