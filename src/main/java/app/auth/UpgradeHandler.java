/*
 * Applies upgrade-flow results to the upgrade activity, held weakly, and drops messages once the
 * activity is gone or finishing. Each handled message first dismisses loading. Then 19 reports a
 * request failure, 20 and 21 are the two success kinds, 17 and 18 are the UpgradeCountdownTask
 * ticks, and 22 and 23 close the screen.
 */
package app.auth;

import android.os.Handler;
import android.os.Message;

import com.cmcc.migusso.sdk.activity.AbcUpgradeActivity;

import java.lang.ref.WeakReference;

public final class UpgradeHandler extends Handler {

	private final WeakReference<AbcUpgradeActivity> activityRef;

	public UpgradeHandler(AbcUpgradeActivity activity) {
		activityRef = new WeakReference<AbcUpgradeActivity>(activity);
	}

	@Override
    public void handleMessage(Message msg) {

		AbcUpgradeActivity activity = activityRef.get();
        
        if (activity == null || activity.isFinishing()) {
            SdkLog.debugTagged("AbcUpgradeActivity", "is null or finished");
            return;
        }

		activity.dismissLoading();

		switch (msg.what) {

			case 19: {
				// Code 103510 shows the limit dialog with the server text, and 103511 shows the
				// same dialog with its default text. Any other code shows a plain message, but
				// only when text is present.
				if (msg.arg1 == 103510) {
					AbcUpgradeActivity.setTipDialog(activity, new SmsLimitDialog(activity, msg.obj.toString()));
					AbcUpgradeActivity.getTipDialog(activity).show();
				} else if (msg.arg1 == 103511) {
					AbcUpgradeActivity.setTipDialog(activity, new SmsLimitDialog(activity));
					AbcUpgradeActivity.getTipDialog(activity).show();
				} else {
                    if (msg.obj != null) {
						AbcUpgradeActivity.setProgressDialog(activity, new MessageDialog(activity, String.valueOf(msg.obj)));
						AbcUpgradeActivity.getProgressDialog(activity).show();
                    }
                }
				break;
			}
			case 20: {
				new SuccessDialog(activity).show();

				if (AbcUpgradeActivity.getCallBack(activity) != null) {
					// The SDK callback receives false here and true in case 21, which tells the
					// two success kinds apart.
					AbcUpgradeActivity.getCallBack(activity).callback(false);
                }
				break;
			}
			case 21: {
				UpgradeSuccessDialog confirmDialog = new UpgradeSuccessDialog(activity);

				// Attaching UpgradeCallback lets the dialog either start password login or close
				// the screen when it calls back.
				confirmDialog.callback = new UpgradeCallback(activity);

				confirmDialog.show();

				if (AbcUpgradeActivity.getCallBack(activity) != null) {
					AbcUpgradeActivity.getCallBack(activity).callback(true);
                }
				break;
			}
			case 17: {
				if (AbcUpgradeActivity.getGetSmsButton(activity) != null) {
					// The label shows the value before the decrement, e.g. 3, 2, 1; at 0,
					// UpgradeCountdownTask posts 18.
					AbcUpgradeActivity.getGetSmsButton(activity).setText(String.format("%d秒后重新获取", AbcUpgradeActivity.getCountdown(activity)));
					AbcUpgradeActivity.decrementCountdown(activity);
					AbcUpgradeActivity.getGetSmsButton(activity).setEnabled(false);
				}
			
				break;
			}
		
			case 18: {
				if (AbcUpgradeActivity.getCountdownTimer(activity) != null) {
					AbcUpgradeActivity.getCountdownTimer(activity).cancel();
					AbcUpgradeActivity.clearCountdownTimer(activity);
				}
					
				if (AbcUpgradeActivity.getGetSmsButton(activity) != null) {
					AbcUpgradeActivity.setCountdown(activity, AbcUpgradeActivity.getMaxCountdown(activity));
					AbcUpgradeActivity.getGetSmsButton(activity).setText(" 获取验证码");
					AbcUpgradeActivity.getGetSmsButton(activity).setEnabled(true);
				}

				break;
			}
			case 23: {
				activity.finish();
				break;
			}

			case 22: {
                if (msg.obj != null) {
					AbcUpgradeActivity.setProgressDialog(activity, new MessageDialog(activity, String.valueOf(msg.obj)));
					AbcUpgradeActivity.getProgressDialog(activity).show();
                }
				activity.finish();
				break;
			}
		
			default:{
				break;
			}
		}

	}
}
