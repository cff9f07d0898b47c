/*
 * Sets an account nickname under type NS. The constructor encrypts the login id with the server
 * key and Base64-encodes the nickname; prepareParams sends both and starts a track point named by
 * the plain login id, and handleUserResponse maps the reply.
 */
package app.auth;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public final class SetNicknameRequest extends BaseAuthRequest {

    private String loginId;
    private String encLoginId;
    private String nickname;

    public SetNicknameRequest(Context context, String loginId, String nickname, String appId) {
        super(context, "NS", AppConfig.getUserManageUrl(), "UserManage", appId);
        this.loginId = loginId;
        this.encLoginId = RsaUtil.getInstance(this.context).encryptWithServerKey(this.loginId);
        // The field holds the encoded form, not the nickname as passed in.
        this.nickname = Base64Util.encodeString(nickname);
    }

    @Override
    protected final Boolean makeKs(String passid, String nonce, long lifetime, String btid,
                                   long sqn, String mAuthHeaderValue, String keyIndex) {
        return false;
    }

    @Override
    protected final void prepareParams() {
        params.put("encloginid", encLoginId);
        params.put("nickname", nickname);
        TrackPointLogger.getInstance(context).startTrackPoint(type,
                AppConfig.getUserManageUrl(),
                this.loginId, null);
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
