/*
 * Timer tick for the register screen's countdown. Each run reaches the activity through a weak
 * reference and posts 17 to its handler while the countdown is positive, or 18 once it reaches
 * zero.
 */
package app.auth;

import android.content.Context;

import com.cmcc.migusso.sdk.activity.RegisterActivity;

import java.lang.ref.WeakReference;
import java.util.TimerTask;

/**
 * 注册界面倒计时任务
 */
public final class RegisterCountdownTask extends TimerTask {
	
	/**
	 * 当前环境的上下文
	 */
	private WeakReference<Context> contextRef;
	
	public RegisterCountdownTask(Context context) {
		// Held weakly so a pending timer does not keep a closed screen alive; run only logs once
		// it has been collected or is finishing.
		contextRef = new WeakReference<Context>(context);
	}

	@Override
	public final void run() {
		RegisterActivity registerActivity = ((RegisterActivity)contextRef.get());
		if (registerActivity == null || registerActivity.isFinishing()) {
			SdkLog.errorTagged("RegisterActivity", "is null or finsih");
			return;
		}
		if (RegisterActivity.getCountdown(registerActivity) > 0) {
			if (RegisterActivity.getHandler(registerActivity) != null) {
				RegisterActivity.getHandler(registerActivity).sendEmptyMessage(17);
			}
		} else {
			if (RegisterActivity.getHandler(registerActivity) != null) {
				RegisterActivity.getHandler(registerActivity).sendEmptyMessage(18);
			}
		}
	}

}
