/*
 * Main-thread dispatcher for the set-password screen. It holds the activity weakly and drops
 * messages once the activity is gone or finishing. Codes 22 and 23 end in the success dialog with
 * settedPwd set. Code 17 requests an access token and may show that same dialog. Codes 18 to 20
 * show message dialogs. Every case dismisses loading except 17 when login is still needed.
 */
package app.auth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.cmcc.migusso.sdk.activity.SetPasswordActivity;

import java.lang.ref.WeakReference;

/** 消息处理 */
public final class SetPasswordScreenHandler extends Handler {
	
	/** 上下文环境 */
	private WeakReference<Context> contextRef = null;
	
	public SetPasswordScreenHandler(Context context) {
		contextRef = new WeakReference<Context>(context);
	}

	@Override
	public final void handleMessage(Message msg) {
		SetPasswordActivity activity = (SetPasswordActivity)contextRef.get();
		if (activity == null || activity.isFinishing()) {
			SdkLog.errorTagged("SetPasswordActivity", "is null or finish");
			return; 
		}
		try {
			switch (msg.what) {
			// requestAccessToken(activity) always runs. The success dialog, with settedPwd=true and RESULT_OK,
			// shows only when getNeedLogin(activity) is false.
			case 17:
				SetPasswordActivity.requestAccessToken(activity);
				if (!SetPasswordActivity.getNeedLogin(activity)) {
					activity.dismissLoading();
					Intent intent = new Intent();
					intent.putExtra("settedPwd", true);
					activity.setResult(Activity.RESULT_OK, intent);
					// 设置密码完成
					SetPasswordActivity.setPendingDialog(activity, new ErrorMessageDialog(activity, "密码设置成功"));
					SetPasswordActivity.getPendingDialog(activity).show();
				}
				break;
			case 18:
				// 18 shows a message only when obj is present, with arg1 as its code.
				activity.dismissLoading();
				if (msg.obj != null) {
					SetPasswordActivity.showMessage(activity, msg.arg1, msg.obj.toString());
				}
				break;
			case 19:
				// 19 sets RESULT_OK with no extras and shows obj without the null check that 20
				// has.
				activity.dismissLoading();
				activity.setResult(Activity.RESULT_OK);
				// Both 19 and 20 keep the dialog through setLoadingDialog, not setPendingDialog.
				SetPasswordActivity.setLoadingDialog(activity, new MessageDialog(activity, msg.obj.toString()));
				SetPasswordActivity.getLoadingDialog(activity).show();
				break;
			case 20:
				activity.dismissLoading();
				if (msg.obj != null) {
					SetPasswordActivity.setLoadingDialog(activity, new MessageDialog(activity, msg.obj.toString()));
					SetPasswordActivity.getLoadingDialog(activity).show();
				}
				break;
			case 22:
			case 23:
				activity.dismissLoading();
				Intent intent = new Intent();
				intent.putExtra("settedPwd", true);
				activity.setResult(Activity.RESULT_OK, intent);
				// 设置密码完成
				SetPasswordActivity.setPendingDialog(activity, new ErrorMessageDialog(activity, "密码设置成功"));
				SetPasswordActivity.getPendingDialog(activity).show();
				break;
			// Any other code only calls dismissLoading().
			default:
				activity.dismissLoading();
				break;
			}
		} catch (Exception e) {
			SdkLog.errorWithThrowable(e.getLocalizedMessage(), e);
		}
	}
}
