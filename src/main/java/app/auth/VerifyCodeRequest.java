/*
 * Asks the server to send a verification code to a number under type VC. A nonce made from the MD5
 * of the construction time in milliseconds is encrypted with the server key in prepareParams and
 * sent with msisdn, msgtype and vcSecVal 1. handleUserResponse maps the reply.
 */
package app.auth;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public final class VerifyCodeRequest extends BaseAuthRequest {

    private String msisdn;
    private String encNonce;
    private String msgType; // 消息类型

    public VerifyCodeRequest(Context context, String phone, String msgType, String appId) {
        super(context, "VC", AppConfig.getUserManageUrl(), "UserManage", appId);
        this.msisdn = phone;
        this.msgType = msgType;
        // Computed once per instance from the clock, so two requests built in the same millisecond
        // share a nonce.
        encNonce = StringUtils.md5(Long.toString(System.currentTimeMillis()));
    }

    @Override
    protected final Boolean makeKs(String passid, String nonce, long lifetime, String btid,
                                   long sqn, String mAuthHeaderValue, String keyIndex) {
        return false;
    }

    @Override
    protected final void prepareParams() {
        params.put("msisdn", msisdn);
        params.put("msgtype", msgType);
        params.put("enccnonce", RsaUtil.getInstance(context).encryptWithServerKey(encNonce));
        params.put("vcSecVal", "1");
        // rcflag is sent only for msgType 1; for any other type the key is absent.
        if ("1".equals(msgType)) {
            params.put("rcflag", "1");
        }
        String msisdnOrEmail = msisdn;
        // msgType goes in as the fourth track point argument, where the other shown requests pass
        // null.
        TrackPointLogger.getInstance(context).startTrackPoint(type,
                AppConfig.getUserManageUrl(),
                msisdnOrEmail, msgType);
    }

    @Override
    protected final void recordResponse(String appId, Map<String, String> request, Map<String, String> response) {
        try {
            logJson.put("appid", appId);
            // An appid shorter than six characters throws here; the catch logs it and leaves only
            // appid recorded.
            logJson.put("sourceid", appId.substring(0, 6));
            logJson.put("request", request.toString());
            Map<String, Object> resp = new HashMap<>();
            resp.put("resultCode", response.get("resultCode"));
            logJson.put("response", resp.toString());
        } catch (Exception e) {
            SdkLog.errorWithThrowable(e.getLocalizedMessage(), e);
        }
    }

    @Override
    protected final void handleResponse(Map<String, String> response) {
        handleUserResponse(response);
    }
}
