/*
 * Runs when the register loading dialog is cancelled. It sets the shared useSmsLogin flag, which
 * the register token thread and auth token listener check so that late results are ignored. It
 * then tells the token processor the login was cancelled and posts 22, which stops the leave
 * prompt and closes the screen.
 */
package app.auth;

import android.content.DialogInterface;
import android.os.Message;

import com.cmcc.migusso.sdk.activity.RegisterActivity;

public final class RegisterCancelListener implements DialogInterface.OnCancelListener {
	private RegisterActivity activity;

	public RegisterCancelListener(RegisterActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		SdkConfig.getInstance().useSmsLogin = true;
		RegisterActivity.getTokenProcess(activity).loginCancel(true);
		Message msg = Message.obtain();
		msg.what = 22;
		if (RegisterActivity.getHandler(activity) != null) {
			RegisterActivity.getHandler(activity).sendMessage(msg);
		}
	}
}
