/*
 * Builds a "UG_CV" user-manage request. The constructor Base64-encodes the login id and the
 * nickname, and prepareParams puts the login id, msisdn, valid code, upgrade type, nickname and
 * setpwd into the body. A given password is encrypted with the server key and sent as encpasswd
 * with setpwd "1"; without one, setpwd is "0". recordResponse logs the request and only
 * resultCode, and handleResponse hands the reply to handleUserResponse.
 */
package app.auth;

import android.content.Context;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

// 用户管理请求（UG_CV）
public final class UserManageRequest extends BaseAuthRequest {

    private String msisdn;
    private String validCode;
    private String password;
    private String loginId;
    private String upgradeType;
    private String nickname;
    private String setPwdFlag;

    public UserManageRequest(Context context, String loginId, String msisdn, String upgradeType, String validCode, String password, String nickname, String appId) {
        super(context, "UG_CV", AppConfig.getUgUrl(), "UserManage", appId);
        setPwdFlag = "1";
        this.msisdn = msisdn;
        this.validCode = validCode;
        this.password = password;
        this.loginId = Base64Util.encodeString(loginId);
        RsaUtil.getInstance(context).encryptWithServerKey(this.msisdn);
        this.upgradeType = upgradeType;
        // An empty or null nickname stays null instead of being encoded.
        this.nickname = TextUtils.isEmpty(nickname) ? null : Base64Util.encodeString(nickname);
    }

    @Override
    protected final Boolean makeKs(String serviceKey, String token, long seq, String appKey, long issueTime, String appId, String appKeyCiphertext) {
        return null;
    }

    @Override
    protected final void prepareParams() {
        params.put("loginid", loginId);
        params.put("msisdn", msisdn);
        params.put("validcode", validCode);
        params.put("upgradetype", upgradeType);
        params.put("nickname", nickname);

        // setPwdFlag is set again on every prepareParams call, so only the password decides the
        // value sent.
        if (TextUtils.isEmpty(password)) {
            setPwdFlag = "0";
        } else {
            setPwdFlag = "1";
            String encryptedPwd = RsaUtil.getInstance(context).encryptWithServerKey(password);
            params.put("encpasswd", encryptedPwd);
        }

        params.put("setpwd", setPwdFlag);
        TrackPointLogger.getInstance(context).startTrackPoint(type, AppConfig.getUgUrl(), msisdn, null);
    }

    @Override
    protected final void recordResponse(final String appId, final Map<String, String> params, final Map<String, String> result) {
        try {
            logJson.put("appid", appId);
            // substring(0, 6) throws on an app id shorter than six characters; the catch logs it,
            // and the request and response entries are then missing.
            logJson.put("sourceid", appId.substring(0, 6));
            logJson.put("request", params.toString());
            Map<String, String> tmpResult = new HashMap<String, String>();
            tmpResult.put("resultCode", result.get("resultCode"));
            logJson.put("response", tmpResult.toString());
        } catch (Exception e) {
            SdkLog.errorWithThrowable(e.getLocalizedMessage(), e);
        }
    }

    @Override
    protected final void handleResponse(final Map<String, String> result) {
        handleUserResponse(result);
    }
}
