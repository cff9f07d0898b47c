/*
 * Adapts the pay SDK callback to ConfirmPay. For every result code it forwards the code as a
 * string, with the message, to ConfirmPay.notifyResult. The switch only looks up resource strings
 * chosen by the code, and these lookups need ConfirmPay's context to be non-null.
 */
package app.auth;

import com.cmcc.migupaysdk.pay.ConfirmPay;
import com.zendarel.sdk.api.CallBack;

public final class ConfirmPayCallback implements CallBack.IPayCallback
{
	private ConfirmPay confirmPay;
	
	public ConfirmPayCallback(ConfirmPay pay)
	{
		confirmPay = pay;
	}

	@Override
	public final void onResult(int resultCode, String msgCode, String msg)
	{
		switch (resultCode)
		{
			case 1:
				String title = ConfirmPay.getContext(confirmPay).getString(SsoUtils.getStringId(ConfirmPay.getContext(confirmPay), "pay_success_title"));
				break;
			case 2:
				String commonFailTitle = ConfirmPay.getContext(confirmPay).getString(SsoUtils.getStringId(ConfirmPay.getContext(confirmPay), "pay_phone_fail"));
				break;
			case 3:
				commonFailTitle = ConfirmPay.getContext(confirmPay).getString(SsoUtils.getStringId(ConfirmPay.getContext(confirmPay), "pay_phone_return_cancel"));
			default:
				commonFailTitle = ConfirmPay.getContext(confirmPay).getString(SsoUtils.getStringId(ConfirmPay.getContext(confirmPay), "pay_phone_return_cancel"));
				break;
		}
		// msgCode is not forwarded. Only the numeric code, as a string, and msg reach
		// notifyResult.
		ConfirmPay.notifyResult(confirmPay, String.valueOf(resultCode), msg);
	}
}
