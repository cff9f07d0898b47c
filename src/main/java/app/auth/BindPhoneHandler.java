/*
 * Applies bind-phone results to the UI through a weak activity reference, so queued messages do
 * not keep the screen alive. Each message first dismisses loading, then its code picks a reaction:
 * 17 and 18 are BindCountdownTask ticks, 19 is an SMS request failure from BindTokenListener, 20
 * is a successful bind that returns the number, and 21 to 23 show errors or messages. Exceptions
 * are caught and logged so a bad message does not escape handleMessage.
 */
package app.auth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.cmcc.migusso.sdk.activity.BindPhoneNumActivity;

import java.lang.ref.WeakReference;

public final class BindPhoneHandler extends Handler {
	
	private WeakReference<Context> contextRef = null;
	
	public BindPhoneHandler(final Context context) {
		this.contextRef = new WeakReference<Context>(context);
	}

	@Override
	public void handleMessage(final Message msg) {
		BindPhoneNumActivity activity = (BindPhoneNumActivity)this.contextRef.get();
		
		if (activity == null) {
			SdkLog.warnTagged("BindPhoneNumActivity", "is null or finished");
			return;
		}

		try {
			int what = msg.what;
			activity.dismissLoading();
			switch (what) {
			case 19:
				// Only this exact message text gets a plain dialog; any other non-null text goes
				// to the code-based error display, with the result code taken from arg1.
				if (msg.obj != null && "网络不可用，请稍后重试~".equals(msg.obj)) {
					BindPhoneNumActivity.setErrorDialog(activity, new MessageDialog(activity, msg.obj.toString()));
					BindPhoneNumActivity.getErrorDialog(activity).show();
				} else if (msg.obj != null) {
					BindPhoneNumActivity.showErrorByCode(activity, activity, msg.arg1, msg.obj.toString());
				}

				// The SMS button is re-enabled after a failure only while the phone field is
				// non-empty, which PhoneInputWatcher records in this flag.
				if (BindPhoneNumActivity.getIsSms(activity)) {
					BindPhoneNumActivity.getSmsButton(activity).setEnabled(true);
				}
				break;
			case 21:
				if (msg.obj != null) {
					BindPhoneNumActivity.showErrorByCode(activity, activity, msg.arg1, msg.obj.toString());
				}
				break;
			case 17:
				// The label shows the value before the decrement, so a count of 3 displays 3, 2, 1
				// on successive ticks, and the next tick posts 18.
				BindPhoneNumActivity.getSmsButton(activity).setText(String.format("%d秒后重新获取", BindPhoneNumActivity.getCountdown(activity)));
				BindPhoneNumActivity.decrementCountdown(activity);
				BindPhoneNumActivity.getSmsButton(activity).setEnabled(false);
				break;
			case 18:
				if (BindPhoneNumActivity.getTimer(activity) != null) {
					BindPhoneNumActivity.getTimer(activity).cancel();
					BindPhoneNumActivity.setTimer(activity, null);
				}
				// Restoring the maximum makes PhoneInputWatcher's countdown == max check true
				// again, which lets that watcher re-enable the SMS button.
				BindPhoneNumActivity.setCountdown(activity, BindPhoneNumActivity.getMaxCountdown(activity));
				BindPhoneNumActivity.getSmsButton(activity).setText(" 获取验证码");
				BindPhoneNumActivity.getSmsButton(activity).setEnabled(true);
				break;
			case 20:
				final Intent intent = new Intent();
				intent.putExtra("newbindphone", BindPhoneNumActivity.getPhone(activity));
				activity.setResult(Activity.RESULT_OK, intent);
				BindPhoneNumActivity.setLoadingDialog(activity, new ErrorMessageDialog(activity, String.format("%s已成功绑定至咪咕帐号，您可以使用该手机号码登录。", BindPhoneNumActivity.getPhone(activity))));
				BindPhoneNumActivity.getLoadingDialog(activity).show();
				break;
			case 22:
				activity.setResult(Activity.RESULT_OK);
                BindPhoneNumActivity.setErrorDialog(activity, new MessageDialog(activity, msg.obj.toString()));
				BindPhoneNumActivity.getErrorDialog(activity).show();
                break;
            case 23:
                BindPhoneNumActivity.setErrorDialog(activity, new MessageDialog(activity, msg.obj.toString()));
				BindPhoneNumActivity.getErrorDialog(activity).show();
                break;
			default:
				break;
			}
		} catch(Exception e) {
			SdkLog.errorTaggedWithThrowable("BindPhoneNumActivity", e.getLocalizedMessage(), e);
		}
	}
	
}
