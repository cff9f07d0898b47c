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
	public final void startPay(String sdkAddr, Handler paramHandler) {
		SdkLog.debugTagged("ChargeMiguWechatConfirm", sdkAddr);
		boolean bool = true;
		Message localMessage = paramHandler.obtainMessage();
		try {
			Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(sdkAddr));
			this.context.startActivity(intent);
		} catch (Exception localException) {
			bool = false;
			SdkLog.errorTaggedWithThrowable("ChargeMiguWechatConfirm", localException.getLocalizedMessage(),
					localException);
		}
		if (bool) {
			new Thread(new DelayedMessageTask(localMessage)).start();
		} else {
			localMessage.what = 5;
			localMessage.sendToTarget();
		}
	}

}
