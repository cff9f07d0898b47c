/*
 * Main-thread dispatcher for the security-verify screen. The token listener, countdown task and
 * login thread post numbered messages here, and each case updates the SMS button, the countdown,
 * dialogs or the screen's result. Codes 17 and 18 make up the countdown cycle, 19 and 20 show
 * errors, and 16 follows a successful login. The activity is held weakly, and messages are dropped
 * once it is gone or finishing.
 */
package app.auth;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.cmcc.migusso.sdk.activity.SecurityVerifyActivity;

import java.lang.ref.WeakReference;

/** 消息处理 */
public final class SecurityVerifyHandler extends Handler {
	
	/** 上下文环境 */
	private WeakReference<Context> contextRef = null;
	
	public SecurityVerifyHandler(Context context) {
		contextRef = new WeakReference<Context>(context);
	}

	@Override
	public final void handleMessage(Message msg) {
		SecurityVerifyActivity activity = (SecurityVerifyActivity)contextRef.get();
		if (activity == null || activity.isFinishing()) {
			SdkLog.errorTagged("SecVerifyActivity", "is null or finish");
			return; 
		}
		try {
			switch (msg.what) {
			// Finishes with RESULT_OK when getResultString(activity) or getImplicit(activity) is empty; otherwise
			// showChoiceDialog(activity) continues.
			case 16:
				if (TextUtils.isEmpty(SecurityVerifyActivity.getResultString(activity)) || TextUtils.isEmpty(SecurityVerifyActivity.getImplicit(activity))) {
					activity.setResult(Activity.RESULT_OK);
					activity.finish();
				} else {
					SecurityVerifyActivity.showChoiceDialog(activity);
				}
				break;
			case 17:
				// The label shows the value before the decrement. For example, a countdown of 60
				// displays 60 and then becomes 59.
				SecurityVerifyActivity.getSmsButtonView(activity).setText(String.format("%d秒后重新获取", SecurityVerifyActivity.getCountdown(activity)));
				SecurityVerifyActivity.decrementCountdown(activity);
				SecurityVerifyActivity.getSmsButtonView(activity).setEnabled(false);
				break;
			// The timer is cancelled and cleared so no further ticks arrive, and the count is
			// reset from getMaxCountdown(activity).
			case 18:
				if (SecurityVerifyActivity.getCountdownTimer(activity) != null) {
					// 取消倒计时
					SecurityVerifyActivity.getCountdownTimer(activity).cancel();
					SecurityVerifyActivity.setCountdownTimer(activity, null);
				}
				// 初始化倒计时计数
				SecurityVerifyActivity.setCountdown(activity, SecurityVerifyActivity.getMaxCountdown(activity));
				SecurityVerifyActivity.getSmsButtonView(activity).setText(" 获取验证码");
				SecurityVerifyActivity.getSmsButtonView(activity).setEnabled(true);
				break;
			case 19:
				// arg1 is the result code, or 0 when the token listener posted its null-reply
				// message. The SMS button is re-enabled so a new code can be requested.
				SecurityVerifyActivity.showErrorDialog(activity, msg.arg1, msg.obj.toString());
				SecurityVerifyActivity.getSmsButtonView(activity).setEnabled(true);
				break;
			case 20:
				// Unlike 19, a null obj skips the dialog here, but the loading indicator is still
				// dismissed.
				if (msg.obj != null) {
					SecurityVerifyActivity.showErrorDialog(activity, msg.arg1, msg.obj.toString());
				}
				activity.dismissLoading();
				break;
			}
		} catch (Exception e) {
			// Any exception thrown by a case is logged here and that message is dropped.
			SdkLog.errorTaggedWithThrowable("SecVerifyActivity", e.getLocalizedMessage(), e);
		}
	}

}
