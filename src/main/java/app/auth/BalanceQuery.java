/*
 * Builds a signed balance request for one user and sends it in the background with request code 0.
 * BalanceQueryHandler reads the reply using the context, nonce and callback kept here.
 */
package app.auth;

import android.content.Context;
import android.os.Handler;


/**
 * 余额查询
 * 返回: code nonce message miguTotalCount miguMoneyCount expireTotal
 */
public final class BalanceQuery {
	Context context;

	private String userId;

	String nonce;

	private Handler handler;
	
	ChargeCallback callback;

	public BalanceQuery(Context context, String userId) {
		this.handler = new BalanceQueryHandler(this);
		this.context = context;
		this.userId = userId;
	}

	public final void query(ChargeCallback callback) {
		try {
			this.callback = callback;
			BalanceQueryParams requestBean = new BalanceQueryParams();
			requestBean.setDigestAlg("MD5");
			requestBean.setIDValue(SsoUtils.aesEncryptToHex(userId.getBytes(),
					KeyProvider.getKeyPart1()));
			// This field is set before sending because the handler compares the reply's nonce with
			// it. A second query before the first reply overwrites it, so that first reply then
			// fails the check.
			nonce = SsoUtils.randomDigits(20);
			requestBean.setNonce(nonce);
			// 签名
			String sign = SsoUtils.signParams(SsoUtils.beanToMap(requestBean),
					KeyProvider.getKeyPart2());
			requestBean.setSign(sign);
			String xmlString = "xml=" + SsoUtils.toXmlRequest(requestBean);
			String url = SsoUtils.getUrlHost(context)
					+ "/query/queryBalanceAvailableNew.do";
			HttpUtil.requestInBackground(xmlString, url, 0,
					handler);
		} catch (NetworkException e) {
			SdkLog.errorWithThrowable(e.getLocalizedMessage(), e);
		} catch (Exception e) {
			SdkLog.errorWithThrowable(e.getLocalizedMessage(), e);
		}
	}
}
