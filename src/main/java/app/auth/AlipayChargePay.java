/*
 * Starts a payment once the confirm step has returned an SDK address: startPay logs the address,
 * then runs an AlipayPayTask for it on a new thread, off the caller's thread.
 */
package app.auth;

import android.content.Context;
import android.os.Handler;

public final class AlipayChargePay extends BaseChargePay {

	public AlipayChargePay(Context context, String passId, String payChannel, String orderId, String amount,
	                       int entranceType) {
		super(context, passId, payChannel, orderId, amount, entranceType);
	}

	@Override
	public final void startPay(final String sdkAddr, Handler handler) {
		SdkLog.debugTagged("ChargeMiguAlipayConfirm", sdkAddr);
		AlipayPayTask payTask = new AlipayPayTask(this, sdkAddr);
		new Thread(payTask).start();
	}

}
