package app.auth;

import com.cmcc.migusso.sdk.activity.SecurityVerifyActivity;

import java.util.TimerTask;

/** 倒计时线程 */
final class SecurityVerifyCountdownTask extends TimerTask {
	
	/** 获取token回调 */
	private SecurityVerifyTokenListener owner;
	
	SecurityVerifyCountdownTask(SecurityVerifyTokenListener securityVerifyTokenListener) {
		owner = securityVerifyTokenListener;
	}

	@Override
	public final void run() {
		// Posts 17 while getCountdown(activity) is positive; at zero it posts 18, and SecurityVerifyHandler
		// then cancels this timer.
		if (SecurityVerifyActivity.getCountdown(owner.activity) > 0) {
			if (SecurityVerifyActivity.getHandler(owner.activity) != null) {
				SecurityVerifyActivity.getHandler(owner.activity).sendEmptyMessage(17);
			}
		} else {
			if (SecurityVerifyActivity.getHandler(owner.activity) != null) {
				SecurityVerifyActivity.getHandler(owner.activity).sendEmptyMessage(18);
			}
		}
	}

}
