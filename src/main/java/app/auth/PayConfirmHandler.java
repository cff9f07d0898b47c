/*
 * Central message handler for BasePayConfirm. It dispatches on the code passed with each HTTP
 * request or posted message. Code 8 is the confirm reply: it checks the code and signature, stores
 * sdkAddr and calls the subclass's startPay. Code 1 shows a ConfirmDialog whose confirm sends the
 * result query, and that reply returns as code 4 for handleQueryResult. Codes 9998, 9999 and 10,
 * and any failure in the confirm branch, fill the shared confirmResult from SsoUtils.appId and
 * appSecret and send it through PayResultNotifier.
 */
package app.auth;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.cmcc.migupaysdk.activity.PayTypeActivity;

import java.io.IOException;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParserException;

final class PayConfirmHandler extends Handler
{
	/**
	 * Package-visible so that QueryResultCallback2 can reach the confirmation this handler belongs
	 * to.
	 */
	final BasePayConfirm confirm;
	
	PayConfirmHandler(BasePayConfirm payConfirm)
	{
		super();
		confirm = payConfirm;
	}
	
	@Override
	public final void handleMessage(Message msg)
	{
		super.handleMessage(msg);
		
		switch (msg.what)
		{
			// WechatPayConfirm sends code 5 when its view intent cannot be started. This branch
			// shows the install prompt and reports no result.
			case 5:
				Toast.makeText(confirm.getContext(), SsoUtils.getStringId(confirm.context, "sdk_install_wechat"), Toast.LENGTH_LONG).show();
				Activity activity = (Activity)confirm.getContext();
				if (activity instanceof PayTypeActivity)
				{
				}
				break;
			case 8:
				try
				{
					String response = String.valueOf(msg.obj);
					try
					{
						SdkLog.debugTagged("BasePayConfirmThread", response);
						HashMap<String, String> map = (HashMap<String, String>) SsoUtils.parseXmlToMap(response);
						// A non-200 code stores the server's code and message before throwing, so
						// the PayResponseException branch reports them unchanged.
						if (!TextUtils.equals(map.get("code"), "200"))
						{
							SsoUtils.appId = map.get("code");
							SsoUtils.appSecret = map.get("message");
							throw new PayResponseException(response);
						}
						// A failed signature sets 9104 here, but the PayErrorException branch
						// below overwrites it with 9000.
						if (!SsoUtils.verifySign(map, KeyProvider.getKeyPart2()))
						{
							SsoUtils.appId = "9104";
							SsoUtils.appSecret = "验证支付信息失败";
							throw new PayErrorException("9104");
						}
						// sdkAddr is stored on the confirmation, and startPay receives the same
						// value.
						confirm.sdkAddress = map.get("sdkAddr");
						// only the WeChat flow needs the handler to report back
						if ("wechatpay".equals(confirm.payType))
						{
							confirm.startPay(confirm.sdkAddress, confirm.handler);
						}
						else
						{
							confirm.startPay(confirm.sdkAddress, null);
						}
					}
					catch (XmlPullParserException e)
					{
						SdkLog.errorTaggedWithThrowable("BasePayConfirmThread", e.getLocalizedMessage(), e);
						// Parse errors are also turned into PayErrorException, so they are
						// reported as 9000 as well.
						throw new PayErrorException("9104");
					}
					catch (IOException e)
					{
						SdkLog.errorTaggedWithThrowable("BasePayConfirmThread", e.getLocalizedMessage(), e);
						throw new PayErrorException("9104");
					}
				}
				catch (PayErrorException e)
				{
					SdkLog.errorTaggedWithThrowable("BasePayConfirmThread", e.getLocalizedMessage(), e);
					SsoUtils.appId = "9000";
					SsoUtils.appSecret = "系统内部错误";
					// Error reports fill the transaction id, code, message, extension data and
					// prices. The order id stays as confirmResult already holds it.
					confirm.confirmResult.setTransactionID(confirm.payRequest.getTransactionId());
					confirm.confirmResult.setOrderResult("0");
					confirm.confirmResult.setCode(SsoUtils.appId);
					confirm.confirmResult.setBizEXT(confirm.payRequest.getBizEXT());
					confirm.confirmResult.setMessage(SsoUtils.appSecret);
					confirm.confirmResult.setTotalPrice(confirm.payRequest.getRealPrice());
					confirm.confirmResult.setOtherPrice(confirm.payRequest.getRealPrice());
					PayResultNotifier.init();
					PayResultNotifier.sendResult(confirm.context, confirm.confirmResult);
				}
				catch (PayResponseException e)
				{
					confirm.confirmResult.setTransactionID(confirm.payRequest.getTransactionId());
					confirm.confirmResult.setOrderResult("0");
					confirm.confirmResult.setCode(SsoUtils.appId);
					confirm.confirmResult.setBizEXT(confirm.payRequest.getBizEXT());
					confirm.confirmResult.setMessage(SsoUtils.appSecret);
					confirm.confirmResult.setTotalPrice(confirm.payRequest.getRealPrice());
					confirm.confirmResult.setOtherPrice(confirm.payRequest.getRealPrice());
					PayResultNotifier.init();
					PayResultNotifier.sendResult(confirm.context, confirm.confirmResult);
					SdkLog.errorTaggedWithThrowable("BasePayConfirmThread", e.getLocalizedMessage(), e);
				}
				break;
			// 9998 is the server-error reply and becomes 9000; 9999 is the network failure and
			// becomes 7002.
			case 9998:
				SsoUtils.appId = "9000";
				SsoUtils.appSecret = "系统内部错误";
				confirm.confirmResult.setTransactionID(confirm.payRequest.getTransactionId());
				confirm.confirmResult.setOrderResult("0");
				confirm.confirmResult.setCode(SsoUtils.appId);
				confirm.confirmResult.setBizEXT(confirm.payRequest.getBizEXT());
				confirm.confirmResult.setMessage(SsoUtils.appSecret);
				confirm.confirmResult.setTotalPrice(confirm.payRequest.getRealPrice());
				confirm.confirmResult.setOtherPrice(confirm.payRequest.getRealPrice());
				PayResultNotifier.init();
				PayResultNotifier.sendResult(confirm.context, confirm.confirmResult);
				break;
			case 9999:
				SsoUtils.appId = "7002";
				SsoUtils.appSecret = "网络连接出错";
				confirm.confirmResult.setTransactionID(confirm.payRequest.getTransactionId());
				confirm.confirmResult.setOrderResult("0");
				confirm.confirmResult.setCode(SsoUtils.appId);
				confirm.confirmResult.setBizEXT(confirm.payRequest.getBizEXT());
				confirm.confirmResult.setMessage(SsoUtils.appSecret);
				confirm.confirmResult.setTotalPrice(confirm.payRequest.getRealPrice());
				confirm.confirmResult.setOtherPrice(confirm.payRequest.getRealPrice());
				PayResultNotifier.init();
				PayResultNotifier.sendResult(confirm.context, confirm.confirmResult);
				break;
			// Code 1 comes from WechatResultRunnable two seconds after the WeChat page opens. The
			// dialog lets the user ask for the payment result.
			case 1:
				ConfirmDialog confirmDialog = new ConfirmDialog(confirm.context);
				// The callback holds this handler so that it can reach the confirmation when the
				// user confirms.
				confirmDialog.confirmCallback = new QueryResultCallback2(this);
				confirmDialog.show();
				break;
			// Code 4 is the reply to the query that QueryResultCallback2 builds.
			case 4:
				confirm.handleQueryResult(String.valueOf(msg.obj));
				break;
			// Code 10 reports a failure with whatever code and message are currently in
			// SsoUtils.appId and appSecret.
			case 10:
				confirm.confirmResult.setTransactionID(confirm.payRequest.getTransactionId());
				confirm.confirmResult.setOrderResult("0");
				confirm.confirmResult.setCode(SsoUtils.appId);
				confirm.confirmResult.setBizEXT(confirm.payRequest.getBizEXT());
				confirm.confirmResult.setMessage(SsoUtils.appSecret);
				confirm.confirmResult.setTotalPrice(confirm.payRequest.getRealPrice());
				confirm.confirmResult.setOtherPrice(confirm.payRequest.getRealPrice());
				PayResultNotifier.init();
				PayResultNotifier.sendResult(confirm.context, confirm.confirmResult);
				break;
			default:
				break;
		}
	}
}
