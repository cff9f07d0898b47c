/*
 * Main-thread receiver for every reply in a recharge flow, tied to one BaseChargePay owner; it
 * dismisses the owner's progress dialog before handling any message.
 */
package app.auth;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.cmcc.migupaysdk.activity.PayTypeActivity;

import java.util.Map;

final class ChargeHandler extends Handler {

	final BaseChargePay owner;

	ChargeHandler(BaseChargePay owner) {
		this.owner = owner;
	}

	@Override
	public final void handleMessage(Message message) {
		Map<String, String> resultMap;
		this.owner.progressDialog.dismissProgress();
		super.handleMessage(message);
		switch (message.what) {
		// Confirm reply: code 200 with a valid signature stores sdkAddr on the owner and calls the
		// owner's startPay. Any other code, a bad signature or a parse error opens a failed result
		// screen.
		case 99:
			String response = String.valueOf(message.obj);
			try {
				SdkLog.debugTagged("ChargeMiguBasePayConfirm", response);
				resultMap = SsoUtils.parseXmlToMap(response);
				if ("200".equals(resultMap.get("code"))) {
					if (SsoUtils.verifySign(resultMap, KeyProvider.getKeyPart2())) {
						this.owner.sdkAddr = resultMap.get("sdkAddr");
						if ("wechatpay".equals(this.owner.payChannel)) {
							owner.startPay(this.owner.sdkAddr, owner.handler);
						} else {
							owner.startPay(this.owner.sdkAddr, owner.handler);
						}

					} else {
						this.owner.finishWithResult(false);
					}
				} else if ("9106".equals(resultMap.get("code"))) {
					owner.finishWithResult(false);
					return;
				} else {
					owner.finishWithResult(false);
				}
			} catch (Exception e) {
				SdkLog.errorWithThrowable(e.getLocalizedMessage(), e);
				this.owner.finishWithResult(false);
			}
			break;
		// Sent by DelayedMessageTask about two seconds after the external app is opened; it shows
		// a confirm dialog whose callback sends the result query.
		case 1:
			ConfirmDialog confirmDialog = new ConfirmDialog(owner.context);
			confirmDialog.confirmCallback = new QueryResultCallback(this);
			confirmDialog.show();
			break;
		// Sent by WechatChargePay when the external app could not be opened.
		case 5:
			Toast.makeText(owner.context, SsoUtils.getStringId(owner.context, "sdk_install_wechat"), Toast.LENGTH_LONG)
					.show();
			boolean bool = (Activity) owner.context instanceof PayTypeActivity;
			break;
		case 98:
			// Result-query reply, which the owner's handleResult checks.
			owner.handleResult(String.valueOf(message.obj));
			break;
		// 9999 and 9998 show network and system error toasts; neither opens a result screen.
		case 9999:
			Toast.makeText(owner.context, SsoUtils.getStringId(owner.context, "net_error"), Toast.LENGTH_LONG).show();
			break;
		case 9998:
			Toast.makeText(owner.context, SsoUtils.getStringId(owner.context, "system_error"), Toast.LENGTH_LONG)
					.show();
			break;

		default:
			break;
		}
	}
}
