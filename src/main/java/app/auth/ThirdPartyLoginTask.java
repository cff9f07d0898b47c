/*
 * Logs in with an external account identity, sending openID and its type, the Base64-encoded
 * nickname and head-image URL, and an RSA-encrypted client nonce. When the server returns a nonce,
 * makeKs derives a key with the same native routine the password login uses. The digest puts
 * userName in both the name and the secret positions. As in the other key tasks, the cnonce drawn
 * in the constructor is both sent in prepareParams and reused in makeKs. handleResponse delegates
 * to handleKsResponse, and recordResponse logs the challenge headers.
 */
package app.auth;

import android.content.Context;
import android.text.TextUtils;

import com.cmcc.migusso.auth.http.KeyHandlerNative;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

public final class ThirdPartyLoginTask extends BaseAuthRequest {
    private String cnonce;
    private String encNickname;
    private String headImageUrl;
    private String openId;
    private String openIdType;

    public ThirdPartyLoginTask(Context ctx, String openId, String openIdType, String nickName, String headImageUrl, String url) {
        super(ctx, "TPL", url);
        this.openId = openId;
        this.openIdType = openIdType;
        // Both the nickname and the URL are Base64-encoded; the headImageUrl field holds the
        // encoded form, not the raw URL.
        this.encNickname = Base64Util.encodeString(nickName);
        this.headImageUrl = Base64Util.encodeString(headImageUrl);
        byte[] seed = new byte[16];
        new SecureRandom().nextBytes(seed);
        // The cnonce is fresh per instance, sent encrypted by prepareParams and passed again to
        // the native key routine.
        this.cnonce = StringUtils.md5(SsoUtils.bytesToHex(seed));
    }

    @Override
    protected final void prepareParams() {
        this.params.put("openID", this.openId);
        this.params.put("openIDType", this.openIdType);
        this.params.put("nickname", this.encNickname);
        this.params.put("enccnonce", RsaUtil.getInstance(this.context).encryptWithServerKey(this.cnonce));
        this.params.put("headImageUrl", this.headImageUrl);
        // The tracking point is recorded against the user-management URL, not the url given to the
        // constructor.
        TrackPointLogger.getInstance(this.context).startTrackPoint(this.type, AppConfig.getUserManageUrl(), this.userName, null);
    }

    @Override
    protected final Boolean makeKs(String appid, String nonce, long ksLifetime, String btid, long sqn, String ks, String mac) {
        // Without a server nonce there is nothing to answer, so false is returned before any
        // digest is built.
        if (TextUtils.isEmpty(nonce)) {
            SdkLog.info("nonce is null");
            return Boolean.valueOf(false);
        }
        // For example, userName "u1" digests the string "u1:auth.example:u1".
        String ha1 = StringUtils.md5(this.userName + ":auth.example:" + this.userName);
        SdkLog.info("result : mUname=" + this.userName
                + ",btid=" + btid + ",kslifetime=" + ksLifetime + ",sqn=" + sqn);
        return KeyHandlerNative.generateKeyHttp(appid, ha1, nonce, this.cnonce, ksLifetime, btid, sqn, ks, mac);
    }

    @Override
    protected final void handleResponse(Map<String, String> responseMap) {
        handleKsResponse(responseMap);
    }

    @Override
    protected final void recordResponse(String requestId, Map<String, String> params, Map<String, String> headers) {
        try {
            this.logJson.put("appid", requestId);
            this.logJson.put("sourceid", requestId.substring(0, 6));
            this.logJson.put("request", params.toString());
            Map<String, String> responsemap = new HashMap<>();
            responsemap.put("resultCode", headers.get("resultCode"));
            // The challenge header is parsed only when present, and its authtype and implicit
            // values are logged.
            String authHeader = headers.get("WWW-Authenticate");
            if (!StringUtils.isEmpty(authHeader)) {
                Map<String, String> content = parseAuthHeader(authHeader);
                String ksType = content.get("authtype");
                String implicit = content.get("implicit");
                this.logJson.put("ksType", ksType);
                this.logJson.put("isDefaultRegister", implicit);
            }
            responsemap.put("WWW-Authenticate", headers.get("WWW-Authenticate"));
            responsemap.put("mac", headers.get("mac"));
            this.logJson.put("response", responsemap.toString());
        } catch (Exception e) {
            SdkLog.errorWithThrowable(e.getLocalizedMessage(), e);
        }
    }
}
