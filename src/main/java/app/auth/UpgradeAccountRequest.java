/*
 * Upgrades an account under type UC, sending the Base64-encoded login id, the plain number and the
 * upgrade type. Its own handleResponse always sends a Bundle with the code when one is present. On
 * 103000 it reads setpwd from the Query-Result JSON and changes the code to 102000; on any other
 * code it adds the error message.
 */
package app.auth;

import android.content.Context;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class UpgradeAccountRequest extends BaseAuthRequest {

    private String msisdn;
    private String loginId;
    private String encLoginId;
    private String upgradeType;

    public UpgradeAccountRequest(Context context, String loginId, String msisdn, String appId, String upgradeType) {
        super(context, "UC", AppConfig.getUserManageUrl(), "UserManage", appId);
        this.msisdn = msisdn; // mobile number of account
        RsaUtil.getInstance(this.context).encryptWithServerKey(this.msisdn); // result is not used, the number is sent as is
        this.loginId = loginId;
        this.encLoginId = Base64Util.encodeString(this.loginId); // Base64 encoding of loginId
        this.upgradeType = upgradeType;
    }

    @Override
    protected final Boolean makeKs(String passid, String nonce, long lifetime, String btid,
                                   long sqn, String mAuthHeaderValue, String keyIndex) {
        // Returns null rather than false, but handleResponse here never calls makeKs.
        return null;
    }

    @Override
    protected final void prepareParams() {
        params.put("loginid", encLoginId);
        params.put("msisdn", msisdn);
        params.put("upgradetype", upgradeType);
        // The track point is named by the msisdn, not the login id.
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
        String query_result = null;
        if (response != null && response.containsKey("resultCode")) {
            int resultCode = Integer.valueOf(response.get("resultCode"));
            Bundle bundle = new Bundle();
            bundle.putInt("resultCode", resultCode);
            // The code switches to 102000 only after the JSON parses; a Query-Result that fails to
            // parse leaves 103000 with no setpwd.
            if (103000 == resultCode) {
                query_result = response.get("Query-Result");
                try {
                    JSONObject jb = new JSONObject(query_result);
                    // Replaces the 103000 put above, under the same key.
                    bundle.putInt("resultCode", 102000);
                    bundle.putString("setpwd", jb.optString("setpwd"));
                } catch (JSONException e) {
                    SdkLog.errorWithThrowable("JSONException : " + e.getLocalizedMessage(), e);
                }
            } else {
                bundle.putString("resultString", ErrorMessages.getErrorMessage(resultCode));
            }
            SdkLog.debug(bundle.toString());
            notifyResult(bundle);
        } else {
            // A reply without resultCode gets 102222, as in the shared handlers.
            notifyResultCode(102222);
        }
    }

}
