package app.auth;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.cmcc.migusso.sdk.activity.SecurityVerifyActivity;

/** 关闭按钮监听器 */
public final class SecurityVerifyCloseListener implements View.OnClickListener {
	
	/** 安全验证登录界面引用 */
	private SecurityVerifyActivity activity;
	
	public SecurityVerifyCloseListener(SecurityVerifyActivity securityVerifyActivity) {
		activity = securityVerifyActivity;
	}

	/**
	 * Hides the soft keyboard through the window token of getSmsCodeEdit(activity), then finishes; when
	 * isActive() is false only the finish runs.
	 */
	@Override
	public final void onClick(View v) {
		// 关闭输入法再关闭界面
		InputMethodManager imManager = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imManager.isActive()) {
			imManager.hideSoftInputFromWindow(SecurityVerifyActivity.getSmsCodeEdit(activity).getWindowToken(), 0);
		}
		activity.finish();
	}

}
