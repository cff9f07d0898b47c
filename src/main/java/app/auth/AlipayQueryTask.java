/*
 * Runs the Alipay SDK payment for one order on a background thread and turns its result status
 * into an OrderResult. The status from PayResult picks a code, a message and an order-result flag.
 * That triple is joined with the order id, transaction id, extension data and price from the
 * owning AlipayConfirm and passed to PayResultNotifier.
 */
package app.auth;

import android.app.Activity;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;

final class AlipayQueryTask implements Runnable
{
	private String payData;
	private AlipayConfirm payConfirm;
	
	AlipayQueryTask(AlipayConfirm payConfirm, String payData)
	{
		this.payConfirm = payConfirm;
		this.payData = payData;
	}
	
	@Override
	public final void run()
	{
		// The confirmation's context must be an Activity, because the cast throws
		// ClassCastException otherwise.
		Activity activity = (Activity)payConfirm.getContext();
		PayTask alipay = new PayTask(activity);
		// 调用支付接口，获取支付结果
		String result = alipay.pay(payData, true);
		PayResult payResult = new PayResult(result);
		Boolean checkSign = payResult.getCheckSign();
		String rst = payResult.getResultStatus();
		String cd;
		String message;
		String orderResult;
		// 判断resultStatus 为9000则代表支付成功
		if (TextUtils.equals(rst, "9000"))
		{
			// Status 9000 alone is not enough. The order is reported as paid ("1", code 200) only
			// when the sign check also passed; otherwise it gets code 7001 with flag "0".
			if (checkSign)
			{
				cd = "200";
				message = "支付成功";
				orderResult = "1";
			}
			else
			{
				cd = "7001";
				message = "信息无效";
				orderResult = "0";
			}
		}
		else if (TextUtils.equals(rst, "6001"))
		{
			cd = "6001";
			message = "用户中途取消";
			orderResult = "2";
		}
		else if (TextUtils.equals(rst, "8000"))
		{
			cd = "8000";
			message = "订单处理中";
			orderResult = "0";
		}
		else if (TextUtils.equals(rst, "6002"))
		{
			cd = "6002";
			orderResult = "0";
			message = "网络连接出错(支付宝)";
		}
		else
		{
			// Any status not matched above, including a null status, ends here as code 4000 with
			// flag "0".
			cd = "4000";
			orderResult = "0";
			message = "订单处理失败";
		}
		SdkLog.debugTagged("AlipayConfirm", result);
		OrderResult confirmResult = new OrderResult();
		confirmResult.setOrderId(payConfirm.payAskResponse.getOrderId());
		confirmResult.setTransactionID(payConfirm.payRequest.getTransactionId());
		confirmResult.setOrderResult(orderResult);
		confirmResult.setCode(cd);
		confirmResult.setMessage(message);
		// Other type "2" marks results from this SDK path, while the confirm-query path in
		// BasePayConfirm sets "4".
		confirmResult.setOtherType("2");
		confirmResult.setBizEXT(payConfirm.payRequest.getBizEXT());
		confirmResult.setTotalPrice(payConfirm.payRequest.getRealPrice());
		// Total price and other price both carry the request's real price.
		confirmResult.setOtherPrice(payConfirm.payRequest.getRealPrice());
		PayResultNotifier.init();
		PayResultNotifier.sendResult(payConfirm.context, confirmResult);
	}
}
