/*
 * Payment confirmation for the "cmpay" pay type. startPay opens WebActivity on the returned
 * address and passes the request and the ask response as intent extras, so both must be storable
 * in an Intent.
 */
package app.auth;

import cn.zendarel.miguhui.pay.PayRequestParams;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.cmcc.migupaysdk.activity.WebActivity;

public final class CmccPayConfirm extends BasePayConfirm
{
	public CmccPayConfirm(Context context, PayRequestParams payRequest, PayAskResponse payAskResponse)
	{
		super(context, "cmpay", payRequest, payAskResponse);
	}
	
	@Override
	public final void startPay(String address, Handler handler)
	{
		SdkLog.debugTagged("CMCCpayConfirm", address);
		Intent intent = new Intent(getContext(), WebActivity.class);
		intent.putExtra("url", address);
		// These extra keys match the ones MoneyPayResultHandler uses for its success screen.
		intent.putExtra("payRequestParams", payRequest);
		intent.putExtra("payAskResponseParams", payAskResponse);
		getContext().startActivity(intent);
	}
}
