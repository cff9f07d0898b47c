/*
 * Background thread that completes login after a password is set. It parses the token through the
 * activity's token process and posts 23 on success, or 22 with an error text on failure, to
 * SetPasswordScreenHandler. That handler treats both as a finished setup. A missing screen or a
 * null parse result ends the run with nothing posted.
 */
package app.auth;

import android.content.Context;
import android.os.Message;
import android.text.TextUtils;

import com.cmcc.migusso.sdk.activity.SetPasswordActivity;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

/** 登录线程 */
public final class SetPasswordLoginThread extends Thread {
	
	/** 设置密码界面引用 */
	private WeakReference<Context> contextRef = null;
	/** token */
	private String token = "";
	
	public SetPasswordLoginThread(Context context, String token) {
		contextRef = new WeakReference<Context>(context);
		this.token = token;
	}

	@Override
	public final void run() {
		SetPasswordActivity setPasswordActivity = ((SetPasswordActivity)contextRef.get());
		if (setPasswordActivity == null || setPasswordActivity.isFinishing()) {
			SdkLog.errorTagged("SetPasswordActivity", "is null or finish");
			return; 
		}
		// With no token processor it posts 22, which SetPasswordScreenHandler handles the same as 23.
		if (SetPasswordActivity.getTokenProcess(setPasswordActivity) == null) {
			SdkLog.debugTagged("SetPasswordActivity", "mTokenProcess is null");
			if (SetPasswordActivity.getHandler(setPasswordActivity) != null) {
				SetPasswordActivity.getHandler(setPasswordActivity).sendEmptyMessage(22);
			}
			return;
		}
		
		// 获取登录结果
		JSONObject jObject = SetPasswordActivity.getTokenProcess(setPasswordActivity).parseToken(token);
		if (jObject == null) {
			return;
		}
		
		SdkLog.debugTagged("SetPasswordActivity", jObject.toString());
		// A missing result field reads as false, so such an object takes the failure path.
		boolean boolResult = jObject.optBoolean("result");
		String errorString = jObject.optString("errorString");
		if (boolResult) {
			// On success afterLogin runs before the message is sent; on failure it runs after.
			SetPasswordActivity.getTokenProcess(setPasswordActivity).afterLogin(jObject);
			if (SetPasswordActivity.getHandler(setPasswordActivity) != null) {
				SetPasswordActivity.getHandler(setPasswordActivity).sendEmptyMessage(23);
			}
		} else {
			Message message = Message.obtain();
			message.what = 22;
			// Without an errorString a generic failure text is attached, though the handler's case
			// 22 does not read obj.
			if (!TextUtils.isEmpty(errorString)) {
				message.obj = errorString;
			} else {
				message.obj = new String("登录失败");
			}
			if (SetPasswordActivity.getHandler(setPasswordActivity) != null) {
				SetPasswordActivity.getHandler(setPasswordActivity).sendMessage(message);
			}
			SetPasswordActivity.getTokenProcess(setPasswordActivity).afterLogin(jObject);
		}
	}

}
