/*
 * Starts a payment by opening the SDK address with a view intent for an external app. If the
 * activity starts, a DelayedMessageTask sends what 1 after two seconds so ChargeHandler asks the
 * user to confirm. If startActivity throws, what 5 is sent at once.
 */
package app.auth;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

public final class WechatChargePay extends BaseChargePay {

	public WechatChargePay(Context context, String passId, String payChannel, String orderId, String amount,
	                       int entranceType) {
		super(context, passId, payChannel, orderId, amount, entranceType);
	}

	@Override
	public final void startPay(String sdkAddr, Handler handler) {
		SdkLog.debugTagged("ChargeMiguWechatConfirm", sdkAddr);
		boolean started = true;
		// The message is obtained from the handler that was passed in, so that handler receives
		// both outcomes.
		Message message = handler.obtainMessage();
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(sdkAddr));
			this.context.startActivity(intent);
		} catch (Exception e) {
			started = false;
			SdkLog.errorTaggedWithThrowable("ChargeMiguWechatConfirm", e.getLocalizedMessage(),
					e);
		}
		if (started) {
			new Thread(new DelayedMessageTask(message)).start();
		} else {
			message.what = 5;
			message.sendToTarget();
		}
	}

}
