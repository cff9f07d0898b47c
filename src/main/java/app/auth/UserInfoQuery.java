/*
 * Queries account details for a login id, which is sent RSA-encrypted. On resultCode 103000, the
 * JSON in Query-Result is unpacked into a Base64-decoded nickname, avatar, implicit, and
 * RSA-decrypted msisdn and email, and all five are returned in a Bundle. A missing resultCode is
 * reported as 102222, and any other code is passed through notifyResultCode instead.
 */
package app.auth;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class UserInfoQuery extends BaseAuthRequest {
    private String encLoginId;
    private String loginId;

    public UserInfoQuery(Context context, String userinfo, String callbackUrl) {
        super(context, "QU", AppConfig.getUserManageUrl(), "UserManage", callbackUrl);
        this.loginId = userinfo;
        this.encLoginId = RsaUtil.getInstance(this.context).encryptWithServerKey(userinfo);
    }

    @Override
    protected final void prepareParams() {
        this.params.put("encloginid", this.encLoginId);
        TrackPointLogger.getInstance(this.context).startTrackPoint(this.type, AppConfig.getUserManageUrl(), this.loginId, null);
    }

    @Override
    protected final Boolean makeKs(String appid, String nonce, long ksLifetime, String btid, long sqn, String ks, String mac) {
        return Boolean.valueOf(false);
    }

    @Override
    protected final void handleResponse(Map<String, String> responseMap) {
        if (!responseMap.containsKey("resultCode")) {
            // Checked before parsing, since Integer.valueOf would otherwise receive null.
            notifyResultCode(102222);
            return;
        }
        // A non-numeric resultCode throws NumberFormatException from here.
        int resultCode = Integer.valueOf(responseMap.get("resultCode")).intValue();
        SdkLog.info("resultCode=" + resultCode);
        if (103000 != resultCode) {
            notifyResultCode(resultCode);
            return;
        }
        String queryResult = responseMap.get("Query-Result");
        // These start empty, so if parsing fails partway, the Bundle carries "" for every field
        // not yet read.
        String nickname = "";
        String headImgUrl = "";
        String msisdn = "";
        String email = "";
        String implicit = "";
        try {
            JSONObject data = new JSONObject(queryResult);
            nickname = Base64Util.decodeString(data.optString("nickname"));
            headImgUrl = data.optString("avatar");
            implicit = data.optString("implicit");
            String dataMsisdn = data.optString("msisdn");
            String dataEmail = data.optString("email");
            // optString returns "" for a missing key, so decryption runs only when a value is
            // present; otherwise msisdn stays "".
            if (!TextUtils.isEmpty(dataMsisdn)) {
                msisdn = RsaUtil.getInstance(this.context).decryptWithPrivateKey(data.optString("msisdn"));
            }
            if (!TextUtils.isEmpty(dataEmail)) {
                email = RsaUtil.getInstance(this.context).decryptWithPrivateKey(data.optString("email"));
            }
        } catch (JSONException e) {
            SdkLog.errorWithThrowable(e.getLocalizedMessage(), e);
        }
        // Reports through the base class's callback field, not a listener field.
        if (this.callback != null) {
            Bundle bundle = new Bundle();
            bundle.putInt("resultCode", resultCode);
            bundle.putString("avatar", headImgUrl);
            bundle.putString("nickname", nickname);
            bundle.putString("msisdn", msisdn);
            bundle.putString("email", email);
            bundle.putString("implicit", implicit);
            this.callback.onResult(bundle);
        }
    }

    @Override
    protected final void recordResponse(String requestId, Map<String, String> params, Map<String, String> headers) {
        try {
            this.logJson.put("appid", requestId);
            this.logJson.put("sourceid", requestId.substring(0, 6));
            this.logJson.put("request", params.toString());
            Map<String, String> responsemap = new HashMap<>();
            responsemap.put("resultCode", headers.get("resultCode"));
            // Logs the Query-Result header as received, before any decoding or decryption.
            responsemap.put("Query-Result", headers.get("Query-Result"));
            this.logJson.put("response", responsemap.toString());
        } catch (Exception e) {
            SdkLog.errorWithThrowable(e.getLocalizedMessage(), e);
        }
    }
}
