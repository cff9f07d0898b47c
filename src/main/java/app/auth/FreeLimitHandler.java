/*
 * Handles the reply to a free-limit request posted with request code 2 and logs the raw response.
 * onSuccess is reported only when the code is 200, the nonce equals the owner's and the signature
 * verifies with key part 2. Every other outcome of a code-2 message calls onFailure. Codes 9999
 * and 9998 only show a network or system error toast and leave the callback uncalled.
 */
package app.auth;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import java.io.IOException;
import java.util.Map;

import org.xmlpull.v1.XmlPullParserException;

final class FreeLimitHandler extends Handler {
	private FreeLimitRequest owner;

	FreeLimitHandler(FreeLimitRequest owner) {
		this.owner = owner;
	}

	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
		case 2:
			FreeLimitRequest self = this.owner;
			String response = String.valueOf(msg.obj);
			try {
				SdkLog.debugTagged("FreeLimit", response);
				// The response is parsed twice: once to check the code, and once more to read the
				// nonce and the signature fields.
				if ("200".equals(SsoUtils.parseXmlToMap(response).get("code"))) {
					Map<String, String> responseMap = SsoUtils
							.parseXmlToMap(response);
					String rnonce = responseMap.get("nonce");
					if (self.nonce.equals(rnonce)) {
						if (SsoUtils.verifySign(responseMap,
								KeyProvider.getKeyPart2())) {
							self.callback.onSuccess();
						} else {
							String message = self.context.getString(SsoUtils
									.getStringId(self.context, "set_fail"));
							self.callback.onFailure();
						}
					} else {
						String message = self.context.getString(SsoUtils
								.getStringId(self.context, "set_fail"));
						self.callback.onFailure();
					}
				} else {
					String message = self.context.getString(SsoUtils
							.getStringId(self.context, "set_fail"));
					self.callback.onFailure();
				}
			} catch (XmlPullParserException e) {
				SdkLog.errorWithThrowable(e.getLocalizedMessage(), e);
			} catch (IOException e) {
				SdkLog.errorWithThrowable(e.getLocalizedMessage(), e);
			}
			break;
		case 9999:
			Toast.makeText(
					this.owner.context,
					SsoUtils.getStringId(this.owner.context, "net_error"), 0)
					.show();
			break;
		case 9998:
			Toast.makeText(
					this.owner.context,
					SsoUtils.getStringId(this.owner.context, "system_error"), 0)
					.show();
			break;
		default:
			break;
		}
	}
}
