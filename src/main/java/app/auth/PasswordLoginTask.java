/*
 * Builds a username/password login request. When the server answers with a nonce, it derives a key
 * through KeyHandlerNative from an MD5 digest of username, realm and password plus a client nonce.
 * The constructor encrypts the password, Base64-encodes phone-number usernames and draws a random
 * cnonce. The cnonce made once per instance is both sent encrypted by prepareParams and reused by
 * makeKs, so request and key derivation share the same value. handleResponse delegates to
 * handleKsResponse, and recordResponse logs the request and challenge headers.
 */
package app.auth;

import android.content.Context;
import android.text.TextUtils;

import com.cmcc.migusso.auth.http.KeyHandlerNative;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

public final class PasswordLoginTask extends BaseAuthRequest {
    private String cnonce;
    private String encPassword;
    private String encUsername;
    private String isSipApp;
    private String password;
    private String rcFlag;
    private String sessionId;
    private boolean tvFlag = false;
    private boolean usernameIsCn = false;
    private String validCode;

    public PasswordLoginTask(Context ctx, String userName, String password, String isSipApp, String url, boolean tvFlag, String sessionId, String validcode, String rcflag) {
        super(ctx, "UP", url);
        this.userName = userName;
        // Only usernames that pass the phone-number check are Base64-encoded and flagged; any
        // other name is sent as typed with isusernamecn "0".
        if (StringUtils.isPhoneNumber(userName)) {
            this.encUsername = Base64Util.encodeString(userName);
            this.usernameIsCn = true;
        }
        this.password = password;
        this.encPassword = RsaUtil.getInstance(this.context).encryptWithServerKey(password);
        // Sixteen random bytes are hex-encoded and digested with MD5 to make the cnonce, so each
        // task instance gets its own.
        byte[] seed = new byte[16];
        new SecureRandom().nextBytes(seed);
        this.cnonce = StringUtils.md5(SsoUtils.bytesToHex(seed));
        this.isSipApp = isSipApp;
        this.tvFlag = tvFlag;
        this.sessionId = sessionId;
        this.validCode = validcode;
        this.rcFlag = rcflag;
    }

    @Override
    protected final void prepareParams() {
        // Picks the encoded or the raw name to match the isusernamecn flag set below.
        if (this.usernameIsCn) {
            this.params.put("username", this.encUsername);
        } else {
            this.params.put("username", this.userName);
        }
        this.params.put("enccnonce", RsaUtil.getInstance(this.context).encryptWithServerKey(this.cnonce));
        this.params.put("encpasswd", this.encPassword);
        this.params.put("isusernamecn", this.usernameIsCn ? "1" : "0");
        this.params.put("isSipApp", this.isSipApp);
        // String.valueOf sends "true" or "false" here, unlike isusernamecn, which uses "1" or "0".
        this.params.put("tvflag", String.valueOf(this.tvFlag));
        this.params.put("sessionid", this.sessionId);
        this.params.put("validcode", this.validCode);
        // rcflag is added only when it is non-empty; null or "" leaves the key out entirely.
        if (!TextUtils.isEmpty(this.rcFlag)) {
            this.params.put("rcflag", this.rcFlag);
        }
        TrackPointLogger.getInstance(this.context).startTrackPoint(this.type, AppConfig.getServiceUrl(), this.userName, null);
    }

    @Override
    protected final Boolean makeKs(String appid, String nonce, long ksLifetime, String btid, long sqn, String ks, String mac) {
        // An empty nonce means there is no challenge to answer, so false is returned without
        // calling the native key code.
        if (TextUtils.isEmpty(nonce)) {
            SdkLog.info("nonce is null");
            return Boolean.valueOf(false);
        }
        // The digest input is name, realm and password joined by colons; for example, user "u1"
        // with password "p1" digests the string "u1:auth.example:p1".
        String ha1 = StringUtils.md5(this.userName + ":auth.example:" + this.password);
        SdkLog.info("result : nonce=" + nonce + ",btid=" + btid
                + ",kslifetime=" + ksLifetime + ",sqn=" + sqn);
        // Passes the same cnonce that prepareParams sent encrypted, together with the server's
        // challenge values.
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
            // The WWW-Authenticate header is parsed only when present, and its authtype and
            // implicit entries are logged as ksType and isDefaultRegister.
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
