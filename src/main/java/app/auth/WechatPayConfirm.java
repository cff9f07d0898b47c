/*
 * Payment confirmation for "wechatpay". startPay opens the SDK address with a view intent. A
 * background WechatResultRunnable then posts code 1 to the handler after two seconds so that the
 * user can query the result. If the intent cannot be started, code 5 is posted instead.
 */
package app.auth;

import cn.zendarel.miguhui.pay.PayRequestParams;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

public final class WechatPayConfirm extends BasePayConfirm
{
	public WechatPayConfirm(Context context, PayRequestParams payRequest, PayAskResponse payAskResponse)
	{
		super(context, "wechatpay", payRequest, payAskResponse);
	}

	@Override
	public final void startPay(String address, Handler handler)
	{
		SdkLog.debugTagged("WechatConfirm", address);
		boolean success = true;
		// The message is obtained before the attempt so that either path can send it. handler must
		// be non-null, and PayConfirmHandler passes one for this pay type.
		Message message = handler.obtainMessage();	
		try
		{
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(address));
			getContext().startActivity(intent);
		}
		catch (Exception e)
		{
			SdkLog.errorTaggedWithThrowable("WechatConfirm", e.getLocalizedMessage(), e);
			success = false;
		}
		if (success)
		{
			WechatResultRunnable resultRunnable = new WechatResultRunnable(message);
			new Thread(resultRunnable).start();
		}
		else
		{
			message.what = 5;
			message.sendToTarget();
		}
	}
}
