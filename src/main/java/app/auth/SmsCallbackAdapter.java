/*
 * Hands the SMS message text to an OnCallBack only when the result code is 1 and a callback
 * exists. Any other result is ignored.
 */
package app.auth;

import com.cmcc.migupaysdk.payutil.OnCallBack;
import com.zendarel.sdk.api.CallBack;

public final class SmsCallbackAdapter implements CallBack.ISmsCallBack
{
	private OnCallBack callback;

	public SmsCallbackAdapter(OnCallBack callback)
	{
		this.callback = callback;
	}

	@Override
	public final void onResult(int resultCode, String msgCode, String msg)
	{
		if (resultCode == 1 && callback != null)
		{
			callback.onCallBack(msg);
		}
	}
}
