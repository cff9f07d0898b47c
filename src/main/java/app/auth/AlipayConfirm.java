/*
 * Payment confirmation for the "alipay" pay type. startPay hands the address it is given to an
 * AlipayQueryTask and runs that task on a new thread, so the blocking SDK pay call stays off the
 * caller's thread.
 */
package app.auth;

import cn.zendarel.miguhui.pay.PayRequestParams;

import android.content.Context;
import android.os.Handler;

public final class AlipayConfirm extends BasePayConfirm
{
	public AlipayConfirm(Context context, PayRequestParams payRequest, PayAskResponse payAskResponse)
	{
		super(context, "alipay", payRequest, payAskResponse);
	}
	
	@Override
	public final void startPay(String address, Handler handler)
	{
		SdkLog.debugTagged("AlipayConfirm", address);
		AlipayQueryTask alipayQueryTask = new AlipayQueryTask(this, address);
		Thread alipayQueryThread = new Thread(alipayQueryTask);
		alipayQueryThread.start();
	}
}
