/*
 * Requests a login token under type LT from the query URL with the header name query. It sends the
 * btid and sqn stored on the device for the given number, and handleUserResponse maps the reply.
 */
package app.auth;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public final class LoginTokenRequest extends BaseAuthRequest {

    private String msisdn;

    public LoginTokenRequest(Context context, String msisdn, String appId) {
        super(context, "LT", AppConfig.getQueryUrl(), "query", appId);
        this.msisdn = msisdn;
    }

    @Override
    protected final Boolean makeKs(String passid, String nonce, long lifetime, String btid,
                                   long sqn, String mAuthHeaderValue, String keyIndex) {
        return false;
    }

    @Override
    protected final void prepareParams() {
        // The msisdn is the lookup key for both values; LT is not among the types for which
        // execute adds a btid, so this entry is not replaced.
        params.put("btid", SsoUtils.getBtidByPassid(context, msisdn));
        params.put("sqn", "" + SsoUtils.getConfigLong(context, msisdn));
        TrackPointLogger.getInstance(context).startTrackPoint(type,
                AppConfig.getQueryUrl(),
                msisdn, null);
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
