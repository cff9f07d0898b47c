/*
 * Turns the reply to a balance query into a callback. Message code 0 carries the response text,
 * 9999 a network failure and 9998 a non-200 HTTP status. A 200 reply is accepted only if its nonce
 * equals the owner's and its signature verifies with key part 2. Otherwise a toast is shown and
 * onFailure is called.
 */
package app.auth;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import java.io.IOException;
import java.util.Map;

import org.xmlpull.v1.XmlPullParserException;

final class BalanceQueryHandler extends Handler {
	private BalanceQuery owner = null;

	BalanceQueryHandler(BalanceQuery owner) {
		this.owner = owner;
	}

	@Override
	public final void handleMessage(Message msg) {
		super.handleMessage(msg);
		if (msg.what == 0) {
			BalanceQuery self = owner;
			String rs = String.valueOf(msg.obj);
			try {
				Map<String, String> parseXmlToMap = SsoUtils.parseXmlToMap(rs);
				String retCode = parseXmlToMap.get("code");
				String tempnonce;
				if ("200".equals(retCode)) {
					tempnonce = parseXmlToMap.get("nonce");
					if (self.nonce.equals(tempnonce)) {
						if (SsoUtils.verifySign(parseXmlToMap,
								KeyProvider.getKeyPart2())) {
							String miguTotalCount = parseXmlToMap.get("miguTotalCount");
							String miguMoneyCount = parseXmlToMap.get("miguMoneyCount");
							String expireTotal = parseXmlToMap.get("expireTotal");
							Long tatalMoney = Long.parseLong(miguTotalCount);
							Long tatalCoin = Long.parseLong(miguMoneyCount);
							// The third value is the difference of the two counts: miguTotalCount
							// 500 and miguMoneyCount 300 give 200.
							Long expireCoin = tatalMoney - tatalCoin;
							self.callback.onBalance(tatalMoney, tatalCoin,
									expireCoin, expireTotal);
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
					// For a non-200 code the server's own message text is shown, not a resource
					// string.
					String message = parseXmlToMap.get("message");
					Toast.makeText(self.context, message, Toast.LENGTH_SHORT).show();
					self.callback.onFailure();
				}
			} catch (XmlPullParserException | IOException e) {
				// Parse errors only show a toast, and the callback is not called on this path.
				Toast.makeText(
						self.context,
						SsoUtils.getStringId(self.context, "xml_error"), 0)
						.show();
			}
		} else if (msg.what == 9999) {
			Toast.makeText(this.owner.context,
					SsoUtils.getStringId(owner.context, "net_error"), 0).show();
			this.owner.callback.onFailure();
		} else if (msg.what == 9998) {
			Toast.makeText(this.owner.context,
					SsoUtils.getStringId(owner.context, "system_error"), 0)
					.show();
			this.owner.callback.onFailure();
		}
	}
}
