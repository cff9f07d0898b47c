/*
 * Builds a signed set-password request in the constructor and exposes the handler, url, request
 * and sign needed to post it. SetPasswordHandler reads the nonce, context and callback kept here.
 */
package app.auth;

import android.content.Context;
import android.os.Handler;

public final class SetPasswordRequest {
	public Handler handler;

	public String url;

	public SetPasswordParams request;

	public String sign;

	String nonce;

	Context context;
	
	ResultCallback callback;

	public SetPasswordRequest(Context context, String userId, String pwd, ResultCallback callback) {
		this.handler = new SetPasswordHandler(this);
		this.context = context;
		this.callback = callback;
		this.url = SsoUtils.getUrlHost(context) + "/usercenter/userSetPwdNew.do";
		this.request = new SetPasswordParams();
		request.setDigestAlg("MD5");
		this.nonce = SsoUtils.randomDigits(20);
		request.setNonce(this.nonce);
		try {
			request.setIDValue(SsoUtils.aesEncryptToHex(userId.getBytes(),
					KeyProvider.getKeyPart1()));
		} catch (Exception e) {
			SdkLog.errorWithThrowable(e.getLocalizedMessage(), e);
		}
		// The password is hashed twice: the MD5 hex of the input has key part 3 appended and is
		// hashed again, and only that second digest is sent.
		pwd = SsoUtils.md5Hex(pwd);
		pwd = pwd + KeyProvider.getKeyPart3();
		String md5Hex = SsoUtils.md5Hex(pwd);
		request.setPassword(md5Hex);
		this.sign = SsoUtils.signParams(SsoUtils.beanToMap(request),
				KeyProvider.getKeyPart2());
	}

}
