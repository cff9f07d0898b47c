/*
 * Timeout watchdog for a login attempt. Constructing it starts a background poll, and the
 * isChecking flag is shared between that worker and callers. If onComplete is not called within
 * the given milliseconds, the worker reports RETURNCODE_TIMEOUT through onComplete itself.
 */
package cn.zendarel.miguhui.login;

import elmero.util.ThreadUtil;

public class LoginListener {
	public static final int RETURNCODE_SUCCESS = 0;
	public static final int RETURNCODE_FAIL = 1;
	public static final int RETURNCODE_TIMEOUT = 2;
	public static final String TAG = "LoginListener";
	private boolean isChecking = false;

	public LoginListener(int timeout) {
		checkingTime(timeout);
	}

	public void checkingTime(final int time) {
		isChecking = true;
		ThreadUtil.queueWork(new Runnable() {

			@Override
			public void run() {
				try {
					// The worker polls every 100 ms. For example, a time of 2500 gives 25 ticks,
					// while a time under 100 gives zero ticks, so the timeout is reported at once.
					int ticks = time / 100;
					for (int k = 0; k < ticks; k++) {
						Thread.sleep(100);
						if (!isChecking) {
							break;
						}
					}
					if (isChecking) {
						onComplete(RETURNCODE_TIMEOUT, "时间超时", null);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				isChecking = false;
			}
		});
	}

	/**
	 * Clearing isChecking makes the worker leave its loop at the next tick without reporting a
	 * timeout.
	 */
	public void onComplete(int returnCode, String data, Object param) {
		isChecking = false;

	}
}
