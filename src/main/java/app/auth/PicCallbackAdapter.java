/*
 * Passes the phone number and picture message to an OnCallBack only when the result code is 1 and
 * a callback was given. Any other result is dropped.
 */
package app.auth;

import com.cmcc.migupaysdk.payutil.OnCallBack;
import com.zendarel.sdk.api.CallBack;

public final class PicCallbackAdapter implements CallBack.IPicCallBack
{
	private OnCallBack callback;

	public PicCallbackAdapter(OnCallBack callback)
	{
		this.callback = callback;
	}

	@Override
	public final void onResult(int resultCode, String msgCode, String phoneNum, String picMsg)
	{
		if (resultCode == 1 && callback != null)
		{
			callback.onCallBack(phoneNum, picMsg);
		}
	}
}
