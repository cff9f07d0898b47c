/*
 * Runs when the user confirms the dialog. It builds a signed GET query for the order's payment
 * result and sends it with reply code 4, so PayConfirmHandler passes the reply to
 * handleQueryResult.
 */
package app.auth;

final class QueryResultCallback2 implements QueryCallback
{
	private PayConfirmHandler handler;
	
	QueryResultCallback2(PayConfirmHandler confirmHandler)
	{
		handler = confirmHandler;
	}
	
	@Override
	public final void onConfirm()
	{
		BasePayConfirm confirm = handler.confirm;
		// Unlike sendConfirm, this looks the host up again on every query and overwrites the
		// static cache.
		SsoUtils.urlHost = SsoUtils.getUrlHost(confirm.context);
		// A fresh 20-digit nonce is stored on the confirmation. handleQueryResult rejects any
		// reply that does not echo it.
		confirm.nonce = SsoUtils.randomDigits(20);
		StringBuilder builder = new StringBuilder();
		builder.append(SsoUtils.urlHost).append("/pay/wxsafe/query_result.xml").append("?");
		builder.append("orderid=").append(confirm.payAskResponse.getOrderId()).append("&");
		builder.append("nonce=").append(confirm.nonce).append("&");
		builder.append("digestAlg=MD5").append("&");
		// signature: MD5 over nonce and order id followed by the key
		StringBuilder sBuilder = new StringBuilder();
		sBuilder.append("nonce=").append(confirm.nonce).append("&");
		// No separator sits between the order id and the key, and digestAlg is not part of the
		// signed text.
		sBuilder.append("orderid=").append(confirm.payAskResponse.getOrderId()).append(KeyProvider.getKeyPart2());
		String sign = SsoUtils.md5Hex(sBuilder.toString());
		builder.append("sign=").append(sign);
		String url = builder.toString();
		try
		{
			// A NetworkException is only logged, so this attempt reports no result.
			HttpUtil.requestWithProgress(confirm.context, 0, null, url, 4, confirm.handler);
		}
		catch (NetworkException e)
		{
			SdkLog.errorTaggedWithThrowable("BasePayConfirmThread", e.getLocalizedMessage(), e);
		}
	}
}
