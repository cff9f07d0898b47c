/*
 * Starts a payment by opening an in-app web page: startPay passes the SDK address as the url
 * extra, with pass id, amount and entrance type, to ChargeMiGuCMCCPayActivity, where
 * ChargeWebViewClient watches for the success page.
 */
package app.auth;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.cmcc.migupaysdk.activity.ChargeMiGuCMCCPayActivity;

public final class CMCCChargePay extends BaseChargePay {

	public CMCCChargePay(Context context, String passId, String payChannel, String orderId,
			String amount, int entranceType) {
		super(context, passId, payChannel, orderId, amount, entranceType);
	}

	@Override
	public final void startPay(String sdkAddr, Handler handler) {
		SdkLog.debugTagged("ChargeMiguCMCCpayConfirm", sdkAddr);
		Intent intent = new Intent(this.context,
				ChargeMiGuCMCCPayActivity.class);
		intent.putExtra("passId", this.passId);
		intent.putExtra("url", sdkAddr);
		intent.putExtra("chargeAmount", this.amount);
		intent.putExtra("entrance_type", this.entranceType);
		this.context.startActivity(intent);
	}

}
