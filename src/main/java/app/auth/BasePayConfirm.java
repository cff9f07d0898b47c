/*
 * Common base for the per-channel payment confirmations; the shown subclasses use alipay, cmpay
 * and wechatpay. It holds the pay request, the ask response and a PayConfirmHandler that receives
 * HTTP replies. sendConfirm posts a signed confirm request with reply code 8, and the handler then
 * calls the subclass's startPay with the returned SDK address. A later result query comes back as
 * code 4 and is parsed by handleQueryResult, which checks the nonce and signature and reports the
 * final OrderResult. Result code and message pass between these steps through the static
 * SsoUtils.appId and appSecret fields.
 */
package app.auth;

import cn.zendarel.miguhui.pay.PayRequestParams;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

import java.io.IOException;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParserException;

public abstract class BasePayConfirm
{
	/**
	 * Channel name sent as the confirm action. PayConfirmHandler also compares it with "wechatpay"
	 * to decide whether startPay gets a handler.
	 */
	String payType;
	/**
	 * Random value that QueryResultCallback2 sets before a query. handleQueryResult accepts a
	 * reply only if the reply echoes it.
	 */
	String nonce;
	/**
	 * Taken from the confirm reply's sdkAddr field just before startPay is called.
	 */
	String sdkAddress;
	protected Context context;
	protected PayRequestParams payRequest;
	protected PayAskResponse payAskResponse;
	/**
	 * Built in the constructor as a PayConfirmHandler bound to this object. It is passed to every
	 * HTTP request and, for wechatpay, to startPay.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler;
	private String resultCode;
	/**
	 * Shared result object. The handler fills it on errors and handleQueryResult fills it on a
	 * query reply; it starts with ten empty strings.
	 */
	OrderResult confirmResult = new OrderResult("", "", "", "", "", "", "", "", "", "");
	
	/**
	 * The handler is created on the constructing thread, so that thread needs a Looper.
	 */
	public BasePayConfirm(Context context, String payType, PayRequestParams payRequest, PayAskResponse payAskResponse)
	{
		PayResultNotifier.init();
		handler = new PayConfirmHandler(this);
		this.context = context;
		this.payType = payType;
		this.payRequest = payRequest;
		this.payAskResponse = payAskResponse;
	}

	/**
	 * Launches the channel's payment for the SDK address. handler is non-null only when the pay
	 * type is wechatpay.
	 */
	public abstract void startPay(String address, Handler handler);
	
	public final Context getContext()
	{
		return context;
	}
	
	public final void sendConfirm()
	{
		ConfirmRequest confirmRequest = new ConfirmRequest();
		confirmRequest.setAction(payType);
		confirmRequest.setDigestAlg("MD5");
		confirmRequest.setNav("sdk");
		confirmRequest.setOrderId(payAskResponse.getOrderId());
		// The sign is computed before setSign is called. The map is then built again so that the
		// query string carries the sign.
		String sign = SsoUtils.signParams(SsoUtils.beanToMap(confirmRequest), KeyProvider.getKeyPart2());
		confirmRequest.setSign(sign);
		
		String query = SsoUtils.buildQueryString(SsoUtils.beanToMap(confirmRequest));
		// The host is looked up from the context once and cached in the static SsoUtils.urlHost.
		if (SsoUtils.urlHost == null)
		{
			SsoUtils.urlHost = SsoUtils.getUrlHost(context);
		}
		String url = SsoUtils.urlHost + "/pay/confirm/other.html";
		
		try
		{
			// Reply code 8 sends the response to PayConfirmHandler's confirm branch. A
			// NetworkException is only logged, so no result is reported for it here.
			HttpUtil.requestWithProgress(context, 1, query, url, 8, handler);
		}
		catch (NetworkException e)
		{
			SdkLog.errorTaggedWithThrowable("BasePayConfirmThread", e.getLocalizedMessage(), e);
		}
	}

	/**
	 * Maps a query reply to an order result. A nonce mismatch or a failed signature gives 9104.
	 * Code 200 gives paid ("1"). Code 500 with message "未支付" gives cancelled 6001 ("2"), and any
	 * other 500 gives 4000. Any other code shows the server message and gives 9104.
	 */
	protected final void handleQueryResult(String result)
	{
		try
		{
			HashMap<String, String> map = (HashMap<String, String>) SsoUtils.parseXmlToMap(result);
			resultCode = map.get("code");
			// The server message is stored first so that the 500 branch can compare it.
			SsoUtils.appSecret = map.get("message");
			
			// nonce must already be set, which QueryResultCallback2 does before sending the query.
			if (nonce.equals(map.get("nonce")))
			{
				if (SsoUtils.verifySign(map, KeyProvider.getKeyPart2()))
				{
					if ("200".equals(resultCode))
					{
						confirmResult.setOrderResult("1");
						SsoUtils.appId = "200";
						SsoUtils.appSecret = "支付成功";
					}
					else if ("500".equals(resultCode))
					{
						if ("未支付".equals(SsoUtils.appSecret))
						{
							confirmResult.setOrderResult("2");
							SsoUtils.appId = "6001";
							SsoUtils.appSecret = "用户中途取消";
						}
						else
						{
							confirmResult.setOrderResult("0");
							SsoUtils.appId = "4000";
							SsoUtils.appSecret = "订单处理失败";
						}
					}
					else
					{
						confirmResult.setOrderResult("0");
						Toast.makeText(context, map.get("message"), Toast.LENGTH_SHORT).show();
						SsoUtils.appId = "9104";
						SsoUtils.appSecret = "验证支付信息失败";
					}
				}
				else
				{
					confirmResult.setOrderResult("0");
					Toast.makeText(context, SsoUtils.getStringId(context, "migusdk_sign_error"), Toast.LENGTH_SHORT).show();
					SsoUtils.appId = "9104";
					SsoUtils.appSecret = "验证支付信息失败";
				}
			}
			else
			{
				confirmResult.setOrderResult("0");
				Toast.makeText(context, SsoUtils.getStringId(context, "migusdk_sign_error"), Toast.LENGTH_SHORT).show();
				SsoUtils.appId = "9104";
				SsoUtils.appSecret = "验证支付信息失败";
			}
			// Common fields are filled after the branches, using the code and message that the
			// branches left in SsoUtils.appId and appSecret.
			confirmResult.setOrderId(payAskResponse.getOrderId());
			confirmResult.setTransactionID(payRequest.getTransactionId());
			confirmResult.setCode(SsoUtils.appId);
			confirmResult.setMessage(SsoUtils.appSecret);
			confirmResult.setBizEXT(payRequest.getBizEXT());
			confirmResult.setOtherType("4");
			confirmResult.setTotalPrice(payRequest.getRealPrice());
			confirmResult.setOtherPrice(payRequest.getRealPrice());
			
			SdkLog.debugTagged("BasePayConfirmThread", result);
			PayResultNotifier.sendResult(context, confirmResult);
		}
		catch (XmlPullParserException e)
		{
			// Parse failures are only logged, and no result is sent.
			SdkLog.errorTaggedWithThrowable("BasePayConfirmThread", e.getLocalizedMessage(), e);
		}
		catch (IOException e)
		{
			SdkLog.errorTaggedWithThrowable("BasePayConfirmThread", e.getLocalizedMessage(), e);
		}
	}
}
