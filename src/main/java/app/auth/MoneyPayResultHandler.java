/*
 * Handles the reply to a migu money payment for MiguMoneyPayConfirm. Codes 9998 and 9999 only show
 * toasts. Code 0 carries an XML body that is parsed into a map. A signed 200 reply opens
 * MiguMoneyPaySuccessActivity with the status and the request data. A 9000 reply on a request with
 * a coupon is reported as a failed OrderResult, and every other reply just shows the server
 * message.
 */
package app.auth;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.cmcc.migupaysdk.activity.MiguMoneyPaySuccessActivity;

import java.io.IOException;
import java.util.Map;

import org.xmlpull.v1.XmlPullParserException;

final class MoneyPayResultHandler extends Handler
{
	private MiguMoneyPayConfirm payPage;
	
	MoneyPayResultHandler(MiguMoneyPayConfirm payPage)
	{
		// super() binds the handler to the constructing thread's Looper, so it must be created on
		// a thread that has one.
		super();
		this.payPage = payPage;
	}

	@Override
	public final void handleMessage(Message msg)
	{
		switch (msg.what)
		{
			case 9998:
				Toast.makeText(payPage.context, SsoUtils.getStringId(payPage.context, "system_error"), Toast.LENGTH_SHORT).show();
				break;
			case 9999:
				Toast.makeText(payPage.context, SsoUtils.getStringId(payPage.context, "net_error"), Toast.LENGTH_SHORT).show();
				break;
			case 0:
				String response = String.valueOf(msg.obj);
				try
				{
					Map<String, String> map = SsoUtils.parseXmlToMap(response);
					if ("200".equals(map.get("code")))
					{
						// The success screen opens only after the signature check passes.
						if (SsoUtils.verifySign(map, KeyProvider.getKeyPart2()))
						{
							String status = map.get("status");
							Intent intent = new Intent(payPage.context, MiguMoneyPaySuccessActivity.class);
							intent.putExtra("status", status);
							intent.putExtra("payRequestParams", payPage.payRequest);
							intent.putExtra("payAskResponseParams", payPage.payAskResponse);
							payPage.context.startActivity(intent);
							break;
						}
						// An unverified 200 reply is shown as a system error.
						Toast.makeText(payPage.context, SsoUtils.getStringId(payPage.context, "system_error"), Toast.LENGTH_SHORT).show();
						break;
					}
					// A 9000 reply without both a coupon number and a coupon activity id falls
					// through to a toast of the server message.
					if ("9000".equals(map.get("code")))
					{
						String couponNum = payPage.payRequest.getCouponNum();
						String couponActivityId = payPage.payRequest.getCouponActivityId();
						// a failed payment with a coupon is reported back as an order result
						if (!TextUtils.isEmpty(couponNum) && !TextUtils.isEmpty(couponActivityId))
						{
							OrderResult orderResult = new OrderResult();
							orderResult.setOrderId(payPage.payAskResponse.getOrderId());
							orderResult.setTransactionID(payPage.payRequest.getTransactionId());
							orderResult.setOrderResult("0");
							orderResult.setCode(map.get("code"));
							orderResult.setMessage(map.get("message"));
							orderResult.setBizEXT(payPage.payRequest.getBizEXT());
							orderResult.setTotalPrice(payPage.payRequest.getRealPrice());
							// Other type is left unset here, unlike the Alipay and query paths.
							orderResult.setOtherPrice(payPage.payRequest.getRealPrice());
							PayResultNotifier.init();
							PayResultNotifier.sendResult(payPage.context, orderResult);
							break;
						}
						Toast.makeText(payPage.context, map.get("message"), Toast.LENGTH_SHORT).show();
						break;
					}
					// Any other code only shows the message, and no result is sent.
					Toast.makeText(payPage.context, map.get("message"), Toast.LENGTH_SHORT).show();
				}
				catch (XmlPullParserException e)
				{
					// Parse errors are only logged, and the user sees nothing.
					SdkLog.errorWithThrowable(e.getLocalizedMessage(), e);
				}
				catch (IOException e)
				{
					SdkLog.errorWithThrowable(e.getLocalizedMessage(), e);
				}
				break;
			default:
				break;
		}
	}
}
