/*
 * Forwards phone-pay results to PhonePayConfirm's callback. For known wrong-code errors it first
 * replaces the message with a fixed retry prompt. Nothing is forwarded when no callback is set.
 */
package app.auth;

import com.cmcc.migupaysdk.pay.PhonePayConfirm;
import com.zendarel.sdk.api.CallBack;

public final class PhonePayCallback implements CallBack.IPayCallback
{
	private PhonePayConfirm confirm;

	public PhonePayCallback(PhonePayConfirm confirm)
	{
		this.confirm = confirm;
	}

	@Override
	public final void onResult(int resultCode, String msgcode, String msg)
	{
		if (PhonePayConfirm.getCallBack(confirm) != null)
		{
			// G1200 gets the picture-code prompt; CT0002 and G1202 get the SMS-code prompt.
			if ("G1200".equals(msgcode))
			{
				msg = "图形验证码输入不正确，请重新输入";
			}
			else if ("CT0002".equals(msgcode) || "G1202".equals(msgcode))
			{
				msg = "短信验证码输入不正确，请重新输入";
			}
			PhonePayConfirm.getCallBack(confirm).onCallBack(String.valueOf(resultCode), msgcode, msg);
		}
	}
}
