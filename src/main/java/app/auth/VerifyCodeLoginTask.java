/*
 * Logs in with a phone number and an SMS verification code. prepareParams sends the number, the
 * code, an RSA-encrypted client nonce, the flags and rcflag "1". When the server replies with a
 * nonce, makeKs digests number, realm and code and derives the key with generateKeyHttpSecondary,
 * not the routine used by the password login. The cnonce drawn in the constructor is reused there.
 */
package app.auth;

import android.content.Context;
import android.text.TextUtils;

import com.cmcc.migusso.auth.http.KeyHandlerNative;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

public final class VerifyCodeLoginTask extends BaseAuthRequest {
    private String cnonce;
    private String isSipApp;
    private boolean tvFlag = false;
    private String verificationCode;

    public VerifyCodeLoginTask(Context ctx, String msisdn, String verifyCode, String isSipApp, String url, boolean tvFlag) {
        super(ctx, "DUP", url);
        // The phone number is stored in the base userName, which is then used for params, tracking
        // and the digest.
        this.userName = msisdn;
        this.verificationCode = verifyCode;
        this.isSipApp = isSipApp;
        this.tvFlag = tvFlag;
        byte[] seed = new byte[16];
        new SecureRandom().nextBytes(seed);
        // Sixteen random bytes, hex-encoded and digested with MD5, give a per-instance cnonce.
        this.cnonce = StringUtils.md5(SsoUtils.bytesToHex(seed));
    }

    @Override
    protected final void prepareParams() {
        this.params.put("username", this.userName);
        this.params.put("verificationcode", this.verificationCode);
        this.params.put("enccnonce", RsaUtil.getInstance(this.context).encryptWithServerKey(this.cnonce));
        this.params.put("isSipApp", this.isSipApp);
        // String.valueOf sends the flag as "true" or "false".
        this.params.put("tvflag", String.valueOf(this.tvFlag));
        this.params.put("rcflag", "1");
        TrackPointLogger.getInstance(this.context).startTrackPoint(this.type, AppConfig.getServiceUrl(), this.userName, null);
    }

    @Override
    protected final Boolean makeKs(String appid, String nonce, long ksLifetime, String btid, long sqn, String ks, String mac) {
        if (TextUtils.isEmpty(nonce)) {
            SdkLog.info("nonce is null");
            return Boolean.valueOf(false);
        }
        // For example, number "u1" with code "123456" digests the string "u1:auth.example:123456".
        String ha1 = StringUtils.md5(this.userName + ":auth.example:" + this.verificationCode);
        SdkLog.info("result : nonce=" + nonce + ",btid=" + btid
                + ",kslifetime=" + ksLifetime);
        // Passes the same cnonce that prepareParams sent encrypted.
        return KeyHandlerNative.generateKeyHttpSecondary(appid, ha1, nonce, this.cnonce, ksLifetime, btid, sqn, ks, mac);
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
            // values are logged as ksType and isDefaultRegister.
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
