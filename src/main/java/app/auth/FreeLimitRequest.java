/*
 * Prepares a signed free-limit request entirely in the constructor and posts it on send with
 * request code 2. FreeLimitHandler routes the reply back through the context, nonce and callback
 * kept here. The signature is computed once, so the request fields must not change between
 * construction and send.
 */
package app.auth;

import android.content.Context;
import android.os.Handler;

public final class FreeLimitRequest {
	private Handler handler;

	private String url;

	private FreeLimitParams request;

	private String sign;

	String nonce;

	Context context;

	ResultCallback callback;

	public FreeLimitRequest(Context context, String userId, int limit,
			String type, ResultCallback callback) {
		this.handler = new FreeLimitHandler(this);
		this.context = context.getApplicationContext();
		this.callback = callback;
		this.url = SsoUtils.getUrlHost(context) + "/query/setFreeLimit.do";
		this.request = new FreeLimitParams();
		// 设置IDValue
		try {
			request.setIDValue(SsoUtils.aesEncryptToHex(userId.getBytes(),
					KeyProvider.getKeyPart1()));
		} catch (Exception e) {
			SdkLog.errorWithThrowable(e.getLocalizedMessage(), e);
		}
		// 设置类型
		request.setType(type);
		// 设置限额，-1 表示不限额
		if (-1 == limit) {
			request.setIsInfinite("true");
		} else {
			request.setIsInfinite("false");
			request.setLimitAmount(String.valueOf(limit));
		}
		// 生成签名
		request.setDigestAlg("MD5");
		this.nonce = SsoUtils.randomDigits(20);
		request.setNonce(this.nonce);
		sign = SsoUtils.signParams(SsoUtils.beanToMap(request),
				KeyProvider.getKeyPart2());
	}

	public final void send() {
		try {
			SdkLog.debugTagged("FreeLimit", "send to " + url);
			SdkLog.debugTagged("FreeLimit", SsoUtils.buildRequestXml(request, sign));
			HttpUtil.requestInBackground(
					"xml=" + SsoUtils.buildRequestXml(request, sign), url,
					2, handler);
		} catch (NetworkException e) {
			SdkLog.errorWithThrowable(e.getLocalizedMessage(), e);
		}
	}
}
