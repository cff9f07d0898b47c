/*
 * Receives the policy value for ConfirmPay. On success it stores the value and the red-flag
 * setting. It then pays through the SDK directly when the value is "0" and opens the pay activity
 * otherwise. On failure it passes the code and the result to notifyResult.
 */
package app.auth;

import com.cmcc.migupaysdk.pay.ConfirmPay;
import com.zendarel.sdk.api.CallBack;

public final class PolicyCallback2 implements CallBack.IPolicyCallback
{
	private ConfirmPay confirmPay;
	
	public PolicyCallback2(ConfirmPay confirmPay)
	{
		this.confirmPay = confirmPay;
	}
	
	@Override
	public final void onResult(int resultCode, String resultMsg, String result, boolean isRedFlagOpen)
	{
		if (resultCode == 1)
		{
			SdkLog.debug("策略值为:" + result);
			ConfirmPay.setMessage(confirmPay, result);
			ConfirmPay.setRedFlagOpen(confirmPay, isRedFlagOpen);
			// On success result must be non-null, because equals is called on it.
			if (result.equals("0"))
			{
				ConfirmPay.callSdkPay(confirmPay, ConfirmPay.getContext(confirmPay), confirmPay.payCallback);
			}
			else
			{
				ConfirmPay.launchPayActivity(confirmPay);
			}
		}
		else
		{
			ConfirmPay.notifyResult(confirmPay, String.valueOf(resultCode), result);
		}
	}
}
