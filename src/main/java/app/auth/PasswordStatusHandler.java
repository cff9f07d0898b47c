/*
 * Handles the reply to a password-status query sent with request code 1 and shows the result in a
 * MyMiGuActivity. A 200 reply whose nonce equals the owner's and whose signature verifies with key
 * part 2 sets the owner's passwordSet flag and updates the activity's key-manage label. On that
 * path the callback's onFailure is not called and nothing else is reported. A nonce or signature
 * mismatch shows a toast and calls onFailure, and a non-200 code calls onFailure without a toast.
 */
package app.auth;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.cmcc.migupaysdk.activity.MyMiGuActivity;

import java.io.IOException;
import java.util.Map;

import org.xmlpull.v1.XmlPullParserException;

final class PasswordStatusHandler extends Handler {
	private PasswordStatusRequest owner = null;

	PasswordStatusHandler(PasswordStatusRequest owner) {
		this.owner = owner;
	}

	@Override
	public final void handleMessage(Message msg) {
		super.handleMessage(msg);
		if (msg.what == 1) {
			PasswordStatusRequest self = owner;
			String response = String.valueOf(msg.obj);
			try {
				String retCode = SsoUtils.parseXmlToMap(response).get("code");
				if ("200".equals(retCode)) {
					String responseMap_nonce;
					Map<String, String> responseMap = SsoUtils
							.parseXmlToMap(response);
					responseMap_nonce = responseMap.get("nonce");
					if (self.nonce.equals(responseMap_nonce)) {
						if (SsoUtils.verifySign(responseMap,
								KeyProvider.getKeyPart2())) {
							// 读取 type 字段，结果未使用
							if (!"1".equals(SsoUtils.parseXmlToMap(response)
									.get("type"))) {
								"2".equals(SsoUtils.parseXmlToMap(response)
										.get("type"));
							}
							// Only an explicit "0" means no password. A missing PasswdIsExist
							// field or any other value counts as set.
							if ("0".equals(responseMap
									.get("PasswdIsExist"))) {
								self.passwordSet = false;
							} else {
								self.passwordSet = true;
							}
							
							PasswordStatusCallback callback = self.callback;
							// With a password set, hasLoaded becomes true and the label uses
							// setpassword_title. Without one, hasLoaded becomes false and
							// password_manager_title is used.
							if (self.passwordSet) {
								MyMiGuActivity.setHasLoaded(callback.activity, true);
								MyMiGuActivity.getKeyManageView(callback.activity).setText(SsoUtils.getStringId(MyMiGuActivity
										.getActivityContext(callback.activity), "setpassword_title"));
							} else {
								MyMiGuActivity.setHasLoaded(callback.activity, false);
								MyMiGuActivity.getKeyManageView(callback.activity).setText(SsoUtils.getStringId(MyMiGuActivity
										.getActivityContext(callback.activity), "password_manager_title"));
							}
						} else {
							Toast.makeText(
									self.context,
									SsoUtils.getStringId(self.context,
											"migusdk_sign_error"), 0).show();
							self.callback.onFailure();
						}
					} else {
						Toast.makeText(
								self.context,
								SsoUtils.getStringId(self.context,
										"migusdk_sign_error"), 0).show();
						self.callback.onFailure();
					}
				} else {
					self.callback.onFailure();
				}
			} catch (XmlPullParserException e) {
				SdkLog.errorWithThrowable(e.getLocalizedMessage(), e);
			} catch (IOException e) {
				SdkLog.errorWithThrowable(e.getLocalizedMessage(), e);
			}
		} else if (msg.what == 9999) {
			Toast.makeText(
					owner.context,
					SsoUtils.getStringId(owner.context, "net_error"), 0).show();
			this.owner.callback.onFailure();
		} else if (msg.what == 9998) {
			Toast.makeText(
					owner.context,
					SsoUtils.getStringId(owner.context, "system_error"), 0)
					.show();
			this.owner.callback.onFailure();
		}
	}
}
