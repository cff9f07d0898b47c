/*
 * Close button handler for the set-password screen that finishes the activity without setting a
 * result or hiding the keyboard.
 */
package app.auth;

import android.view.View;

import com.cmcc.migusso.sdk.activity.SetPasswordActivity;

/** 关闭按钮监听器 */
public final class SetPasswordCloseListener implements View.OnClickListener {
	
	/** 设置密码界面引用 */
	private SetPasswordActivity activity;
	
	public SetPasswordCloseListener(SetPasswordActivity setPasswordActivity) {
		activity = setPasswordActivity;
	}

	@Override
	public final void onClick(View v) {
		activity.finish();
	}

}
