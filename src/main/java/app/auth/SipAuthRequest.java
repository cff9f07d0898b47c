/*
 * Auth request of type "WP" that creates a fresh client nonce per instance. prepareParams sends
 * the nonce encrypted with the server key, along with the isSipApp and rcflag fields, and starts a
 * track point. recordResponse copies the request and selected reply fields into the log JSON.
 * handleResponse defers to the base class's key handling. makeKs must receive the same cnonce that
 * was sent, so one instance serves one exchange.
 */
package app.auth;

import android.content.Context;
import android.text.TextUtils;

import com.cmcc.migusso.auth.http.KeyHandlerNative;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

public final class SipAuthRequest extends BaseAuthRequest {

	/** Sent as the isSipApp request parameter. */
	private String sipApp;

	/**
	 * The nonce is the MD5 of a random 128-bit hex number. It is fixed at construction so the kek
	 * value and the key generation input match.
	 */
	private String cnonce;

	public SipAuthRequest(final Context context, final String sipApp, final String appId) {
		super(context, "WP", appId);
		this.sipApp = sipApp;
		this.cnonce = StringUtils.md5(new BigInteger(128, new SecureRandom()).toString(16));
	}

	@Override
	protected Boolean makeKs(String appId, String ksId, long ksLifetime,
							 String btId, long btIdlife, String apps, String mac) {
		Boolean isMakeKSOk = false;
		
		// An empty ksId returns false without calling native key generation.
		if (TextUtils.isEmpty(ksId)) {
			SdkLog.info("nonce is null");
			isMakeKSOk = false;
		} else {
			SdkLog.info("result : btid=" + btId
					+ ",kslifetime=" + ksLifetime);
                                	
			isMakeKSOk = KeyHandlerNative.generateKeyByWap(appId,ksId,cnonce,ksLifetime,btId,btIdlife,apps,mac);
		}
		
		return isMakeKSOk;
	}
	
	@Override
	protected void prepareParams() {

		params.put("kek", RsaUtil.getInstance(this.context).encryptWithServerKey(cnonce));	//Key默认加密
		params.put("isSipApp", this.sipApp);
	
        params.put("rcflag", "1");
       
        TrackPointLogger.getInstance(context).startTrackPoint(this.type,AppConfig.getTrackInfo(),this.userName,null);
	}

	@Override
	protected void recordResponse(String reqAppid, Map<String, String> params, Map<String, String> response) {
		try {
			logJson.put("appid", reqAppid);
			// substring(0, 6) throws if reqAppid has fewer than six characters; the catch then
			// logs the error and leaves logJson partly filled.
			logJson.put("sourceid", reqAppid.substring(0, 6));
			logJson.put("request", params.toString());
			Map<String, String> res = new HashMap<String, String>();
			res.put("resultCode", response.get("resultCode"));
			String wwwAuth = response.get("WWW-Authenticate");
			// Only a non-empty WWW-Authenticate header is parsed, and its authtype and implicit
			// values are logged as ksType and isDefaultRegister.
			if (! (StringUtils.isEmpty(wwwAuth)) ) {
				Map<String, String> map = parseAuthHeader(wwwAuth);
				String authType = map.get("authtype");
				String implicit = map.get("implicit");
				logJson.put("ksType", authType);
				logJson.put("isDefaultRegister", implicit);
			}
			res.put("WWW-Authenticate", response.get("WWW-Authenticate"));
			res.put("mac", response.get("mac"));
			logJson.put("response", res.toString());
		} catch (Exception e) {
			SdkLog.errorWithThrowable(e.getLocalizedMessage(), e);
		}
	}

	@Override
	protected void handleResponse(Map<String, String> responseMap) {
		this.handleKsResponse(responseMap);
	}

}
