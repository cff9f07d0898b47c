/*
 * Asks the user-manage server for a device identity under type QG. The constructor reads the IMEI,
 * subscriber id, WLAN MAC and a pseudo-unique id once, and prepareParams sends the first three
 * only when non-empty. On 103000 the Query-Result JSON yields deviceid, deviceidtype and a
 * customerid decrypted with the private key, all returned in one Bundle.
 */
package app.auth;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class DeviceIdRequest extends BaseAuthRequest {

    private String imei;
    private String imsi;
    private String mac;
    private String pseudoUniqueId;

    public DeviceIdRequest(Context context, String appId) {
        super(context, "QG", AppConfig.getUserManageUrl(), "UserManage", appId);
        this.imei = SsoUtils.getDeviceId(context);
        this.imsi = SsoUtils.getSubscriberId(context);
        this.mac = SsoUtils.getWlanMac();
        this.pseudoUniqueId = SsoUtils.getDeviceUuid();
    }

    @Override
    protected final Boolean makeKs(String passid, String nonce, long lifetime, String btid,
                                   long sqn, String mAuthHeaderValue, String keyIndex) {
        return false;
    }

    @Override
    protected final void prepareParams() {
        params.put("ostype", "0"); // operating system type
        if (!TextUtils.isEmpty(imei)) {
            params.put("imei", imei);
        }
        if (!TextUtils.isEmpty(imsi)) {
            params.put("imsi", imsi);
        }
        if (!TextUtils.isEmpty(mac)) {
            params.put("mac", mac);
        }
        // Added without an emptiness check, unlike the three ids above.
        params.put("pseudouniqueid", pseudoUniqueId);
    }

    /**
     * Records nothing and starts no track point, so logJson stays an empty object when execute
     * passes it to TrackPointLogger.
     */
    @Override
    protected final void recordResponse(String appId, Map<String, String> request, Map<String, String> response) {
    }

    @Override
    protected final void handleResponse(Map<String, String> response) {
        if (response != null && response.containsKey("resultCode")) {
            int resultCode = Integer.valueOf(response.get("resultCode"));
            SdkLog.info("resultCode=" + resultCode);
            // Any other code is passed on alone, without a Bundle of ids.
            if (103000 != resultCode) {
                notifyResultCode(resultCode);
                return;
            }
            String query_result = response.get("Query-Result");
            String deviceId = "";
            String deviceidtype = "";
            String encCustomerId = "";
            String customerid = "";
            // optString gives an empty string for a missing key, and a JSONException leaves the
            // remaining fields empty, so the Bundle can carry empty strings alongside 103000.
            try {
                JSONObject jsonObject = new JSONObject(query_result);
                encCustomerId = jsonObject.optString("customerid");
                customerid = RsaUtil.getInstance(context).decryptWithPrivateKey(encCustomerId);
                deviceId = jsonObject.optString("deviceid");
                deviceidtype = jsonObject.optString("deviceidtype");
            } catch (JSONException e) {
                SdkLog.errorWithThrowable(e.getLocalizedMessage(), e);
            }
            if (callback != null) {
                Bundle bundle = new Bundle();
                bundle.putInt("resultCode", resultCode);
                bundle.putString("customerid", customerid);
                bundle.putString("deviceid", deviceId);
                bundle.putString("deviceidtype", deviceidtype);
                callback.onResult(bundle);
            }
        } else {
            notifyResultCode(102222);
        }
    }

}
