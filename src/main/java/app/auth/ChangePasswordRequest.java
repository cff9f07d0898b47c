/*
 * Changes an account password under type CP. Both passwords are encrypted with the server key in
 * the constructor and only the ciphertext is kept; prepareParams sends them with the plain msisdn
 * and rcflag 1, and handleUserResponse maps the reply.
 */
package app.auth;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public final class ChangePasswordRequest extends BaseAuthRequest {

    private String msisdn;
    private String encOldPassword;
    private String encPassword;

    public ChangePasswordRequest(Context context, String msisdn, String oldPassword, String password, String appId) {
        super(context, "CP", AppConfig.getUserManageUrl(), "UserManage", appId);
        this.msisdn = msisdn;
        this.encOldPassword = RsaUtil.getInstance(this.context).encryptWithServerKey(oldPassword);
        this.encPassword = RsaUtil.getInstance(this.context).encryptWithServerKey(password);
    }

    @Override
    protected final Boolean makeKs(String passid, String nonce, long lifetime, String btid,
                                   long sqn, String mAuthHeaderValue, String keyIndex) {
        // Returns false, but handleUserResponse never calls makeKs, so it has no effect here.
        return false;
    }

    @Override
    protected final void prepareParams() {
        params.put("msisdn", msisdn);
        params.put("encoldpasswd", encOldPassword);
        params.put("encpasswd", encPassword);
        params.put("rcflag", "1");
        // The track point is named by the plain msisdn.
        TrackPointLogger.getInstance(context).startTrackPoint(type,
                AppConfig.getUserManageUrl(),
                this.msisdn, null);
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
