/*
 * Runs when the user confirms in the dialog that ChargeHandler opened. It sets a fresh 20-digit
 * nonce on the owning payment and builds a query URL for the order, signed with an MD5 of the
 * nonce, order id and second key part. It then requests that URL so the reply reaches the owner's
 * handler as what 98.
 */
package app.auth;

final class QueryResultCallback implements QueryCallback {
	private ChargeHandler handler;

	QueryResultCallback(ChargeHandler handler) {
		this.handler = handler;
	}

	@Override
	public final void onConfirm() {
		BaseChargePay chargePay = this.handler.owner;
		SsoUtils.urlHost = SsoUtils.getUrlHost(chargePay.context);
		// Stored before the request so that handleResult can match the reply's nonce.
		chargePay.nonce = SsoUtils.randomDigits(20);
		String url = SsoUtils.urlHost
				+ "/pay/wxsafe/query_result.xml?orderid="
				+ chargePay.orderId
				+ "&nonce="
				+ chargePay.nonce
				+ "&digestAlg=MD5&sign="
				+ SsoUtils.md5Hex("nonce=" + chargePay.nonce + "&orderid="
						+ chargePay.orderId + KeyProvider.getKeyPart2());
		try {
			chargePay.progressDialog.showProgress(SsoUtils.getStringId(chargePay.context,
					"requesting"));
			HttpUtil.requestWithProgress(chargePay.context, 0, null, url, 98,
					chargePay.handler);
		} catch (NetworkException e) {
			chargePay.progressDialog.dismissProgress();
			SdkLog.errorWithThrowable(
					e.getLocalizedMessage(),
					e);
		}
	}
}
