/*
 * Handles the reply to a set-password request sent with request code 1 and reports exactly one of
 * onSuccess or onFailure for it. Success requires code 200, a nonce equal to the owner's and a
 * signature that verifies with key part 2. Parse errors are logged and also reported as failure.
 * Codes 9999 and 9998 only show a short toast.
 */
package app.auth;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import java.io.IOException;
import java.util.Map;

import org.xmlpull.v1.XmlPullParserException;

final class SetPasswordHandler extends Handler {
	private SetPasswordRequest owner;

	SetPasswordHandler(SetPasswordRequest owner) {
		this.owner = owner;
	}

	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			SetPasswordRequest self = this.owner;
			String response = String.valueOf(msg.obj);
			try {
				String retCode = null;
				if (null != response) {
					Map<String, String> maps = SsoUtils.parseXmlToMap(response);
					retCode = maps.get("code");
				}
				// A null response or any non-200 code, such as 500 or a missing code field, ends
				// here with onFailure before the nonce and signature are checked.
				if (null == response || !"200".equals(retCode)) {
					self.callback.onFailure();
					return;
				}
				
				Map<String, String> responseMap = SsoUtils
						.parseXmlToMap(response);
				String rnonce = responseMap.get("nonce");
				if (self.nonce.equals(rnonce)) {
					if (SsoUtils.verifySign(responseMap,
							KeyProvider.getKeyPart2())) {
						self.callback.onSuccess();
					} else {
						self.callback.onFailure();
					}
				} else {
					self.callback.onFailure();
				}
			} catch (XmlPullParserException e) {
				SdkLog.errorWithThrowable(e.getLocalizedMessage(), e);
				self.callback.onFailure();
			} catch (IOException e) {
				SdkLog.errorWithThrowable(e.getLocalizedMessage(), e);
				self.callback.onFailure();
			}
			break;
		case 9999:
			Toast.makeText(
					this.owner.context,
					SsoUtils.getStringId(this.owner.context, "net_error"),
					Toast.LENGTH_SHORT).show();
			break;
		case 9998:
			Toast.makeText(
					this.owner.context,
					SsoUtils.getStringId(this.owner.context, "system_error"),
					Toast.LENGTH_SHORT).show();
			break;
		default:
			break;
		}
	}
}
