/*
 * Handles HTTP replies for ConfirmPay on the given Looper. When the context is a live Activity, it
 * dismisses the progress dialog. For code 8 it stores and processes the reply body. For codes 9998
 * and 9999, or when processing throws, it sets the static result code and message and calls
 * ConfirmPay.sendPayResult.
 */
package app.auth;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.cmcc.migupaysdk.pay.ConfirmPay;

public final class ConfirmPayHandler extends Handler
{
	private ConfirmPay confirmPay;
	
	public ConfirmPayHandler(ConfirmPay pay, Looper looper)
	{
		super(looper);
		confirmPay = pay;
	}
	
	@Override
	public final void handleMessage(Message msg)
	{
		super.handleMessage(msg);
		// A reply that arrives after the activity is gone or finishing is ignored entirely,
		// including the dialog dismissal.
		if (ConfirmPay.getContext(confirmPay) != null && !((Activity)ConfirmPay.getContext(confirmPay)).isFinishing())
		{
			ConfirmPay.getProgressDialog(confirmPay).dismiss();
			switch (msg.what)
			{
				case 8:
					try
					{
						ConfirmPay.setResponseData(confirmPay, String.valueOf(msg.obj));
						ConfirmPay.handlePayResult(confirmPay, ConfirmPay.getResponseData(confirmPay));
					}
					catch (PayErrorException e)
					{
						SdkLog.errorWithThrowable(e.getLocalizedMessage(), e);
						// A PayErrorException is reported as 9000, whatever code was set before
						// it.
						SsoUtils.appId = "9000";
						SsoUtils.appSecret = "系统内部错误";
						ConfirmPay.sendPayResult(confirmPay);
					}
					catch (PayResponseException e)
					{
						// A PayResponseException keeps whatever code and message were set before
						// it was thrown.
						ConfirmPay.sendPayResult(confirmPay);
						SdkLog.errorWithThrowable(e.getLocalizedMessage(), e);
					}
					break;
				case 9998:
					SsoUtils.appId = "9000";
					SsoUtils.appSecret = "系统内部错误";
					ConfirmPay.sendPayResult(confirmPay);
					break;
				case 9999:
					SsoUtils.appId = "7002";
					SsoUtils.appSecret = "网络连接出错";
					ConfirmPay.sendPayResult(confirmPay);
					break;
				default:
					break;
			}
		}
	}
}
