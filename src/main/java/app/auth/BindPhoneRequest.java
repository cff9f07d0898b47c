/*
 * Binds a new mobile number to an account under type BD. The constructor encrypts the user id and
 * the new number with the server key, prepareParams sends them with the plain validation code, and
 * handleUserResponse maps the reply. Only appid, a six-character sourceid, the request map and the
 * resultCode are logged.
 */
package app.auth;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public final class BindPhoneRequest extends BaseAuthRequest {

    private String userId;
    private String encUserId;
    private String newMsisdn;
    private String encNewMsisdn;
    private String validCode;

    public BindPhoneRequest(Context context, String userId, String newMsisdn, String validCode, String appId) {
        super(context, "BD", AppConfig.getUserManageUrl(), "UserManage", appId);
        this.userId = userId;
        this.encUserId = RsaUtil.getInstance(this.context).encryptWithServerKey(this.userId);
        this.newMsisdn = newMsisdn;
        this.encNewMsisdn = RsaUtil.getInstance(this.context).encryptWithServerKey(this.newMsisdn);
        this.validCode = validCode;
    }

    /**
     * Returns false, but handleUserResponse never calls makeKs, so it has no effect for this type.
     */
    @Override
    protected final Boolean makeKs(String passid, String nonce, long lifetime, String btid,
                                   long sqn, String mAuthHeaderValue, String keyIndex) {
        return false;
    }

    @Override
    protected final void prepareParams() {
        params.put("encID", encUserId);
        params.put("encmsisdnNew", encNewMsisdn);
        params.put("validcode", validCode);
        String msisdnOrEmail = userId;
        // The track point is named by the plain userId, not the encrypted one.
        TrackPointLogger.getInstance(context).startTrackPoint(type,
                AppConfig.getUserManageUrl(),
                msisdnOrEmail, null);
    }

    @Override
    protected final void recordResponse(String appId, Map<String, String> request, Map<String, String> response) {
        try {
            logJson.put("appid", appId);
            // An appid shorter than six characters makes substring throw; the catch logs it and
            // leaves logJson with only appid.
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
