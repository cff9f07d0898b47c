package app.auth;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.cmcc.migusso.sdk.activity.SmsLoginActivity;

/** 关闭按钮监听器 */
public final class SmsLoginCloseListener implements View.OnClickListener {
	
	/**短信登录界面引用 */
	private SmsLoginActivity activity;
	
	public SmsLoginCloseListener(SmsLoginActivity smsLoginActivity) {
		activity = smsLoginActivity;
	}
	
	/**
	 * Hides the keyboard through getPhoneEdit(activity)'s window token, then runs markLeftLoginScreen(activity) while the
	 * screen is still active, then finishes.
	 */
	@Override
	public final void onClick(View v) {
		// 关闭输入法再关闭界面
		InputMethodManager imManager = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imManager.isActive()) {
			imManager.hideSoftInputFromWindow(SmsLoginActivity.getPhoneEdit(activity).getWindowToken(), 0);
		}
		SmsLoginActivity.markLeftLoginScreen(activity);
		activity.finish();
	}

}
