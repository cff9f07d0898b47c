/*
 * Submit button handler that forwards each click to submitNewPassword on the set-password
 * activity, whichever view was clicked.
 */
package app.auth;

import android.view.View;

import com.cmcc.migusso.sdk.activity.SetPasswordActivity;

/** 按钮点击监听器 */
public final class SetPasswordSubmitListener implements View.OnClickListener {
	
	/** 设置密码界面引用 */
	private SetPasswordActivity activity;
	
	public SetPasswordSubmitListener(SetPasswordActivity setPasswordActivity) {
		activity = setPasswordActivity;
	}

	@Override
	public final void onClick(View v) {
		SetPasswordActivity.submitNewPassword(activity);
	}

}
