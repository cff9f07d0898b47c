/*
 * Sends an app signature query of type "CK" for one app id and turns the reply into a callback
 * bundle. The constructor passes the type, the CK endpoint, the "query" header name and the app id
 * to the base class. prepareParams puts the app id into the body and starts a track point.
 * recordResponse copies the request and two reply fields into logJson. handleResponse parses the
 * "Query-Result" header only when resultCode is 103000 and otherwise passes the code on through
 * notifyResultCode.
 */
package app.auth;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

// 应用签名校验查询请求（CK）
public final class AppSignQueryRequest extends BaseAuthRequest {
    /**
     * Sent as the "appid" body field by prepareParams; never changed after construction.
     */
    private String appId = null;

    public AppSignQueryRequest(Context context, String appId) {
        super(context, "CK", AppConfig.getCkUrl(), "query", appId);
        this.appId = appId;
    }

    @Override
    protected final Boolean makeKs(String serviceKey, String token, long seq, String appKey, long issueTime, String appId, String appKeyCiphertext) {
        return false;
    }

    @Override
    protected final void prepareParams() {
        params.put("appid", appId);
        TrackPointLogger.getInstance(context).startTrackPoint(type, AppConfig.getCkUrl(), userName, null);
    }

    @Override
    protected final void recordResponse(final String appId, final Map<String, String> params, final Map<String, String> result) {
        try {
            logJson.put("appid", appId);
            // substring(0, 6) throws on an app id shorter than six characters; the catch below
            // only logs it, so logJson then lacks the request and response entries.
            logJson.put("sourceid", appId.substring(0, 6));
            logJson.put("request", params.toString());
            // Only resultCode and Query-Result are logged, not the whole reply map.
            Map<String, String> tmpResult = new HashMap<String, String>();
            tmpResult.put("resultCode", result.get("resultCode"));
            tmpResult.put("Query-Result", result.get("Query-Result"));
            logJson.put("response", tmpResult.toString());
        } catch (Exception e) {
            SdkLog.errorWithThrowable(e.getLocalizedMessage(), e);
        }
    }

    @Override
    protected final void handleResponse(final Map<String, String> result) {
        // A reply without resultCode is reported as 102222 and nothing else is read.
        if (!result.containsKey("resultCode")) {
            notifyResultCode(102222);
            return;
        }

        // Integer.valueOf throws NumberFormatException on a non-numeric code, and nothing here
        // catches it.
        final int resultCode = Integer.valueOf(result.get("resultCode"));
        SdkLog.info("resultCode=" + resultCode);

        if (103000 == resultCode) {
            String sourceId = "";
            String isSipApp = "";
            String epackage = "";
            String esign = "";
            // The Query-Result header becomes a name/value map; names other than the four below
            // are ignored, and missing ones stay empty strings.
            final Map<String, String> ret = parseAuthHeader(result.get("Query-Result"));

            for (String name : ret.keySet()) {
                final String value = ret.get(name);
                SdkLog.info("name :" + value);
                if ("sourceId".equals(name)) {
                    sourceId = value;
                } else if ("isSipApp".equals(name)) {
                    isSipApp = value;
                } else if ("epackage".equals(name)) {
                    epackage = value;
                } else if ("esign".equals(name)) {
                    esign = value;
                }
            }

            // An absent or empty isSipApp defaults to "1", so the bundle always carries a
            // non-empty value.
            if (TextUtils.isEmpty(isSipApp)) {
                isSipApp = "1";
            }

            SdkLog.info("procAppSignCheck, resultCode = " + resultCode + ", sourceId = "
                    + sourceId + ", isSipApp = " + isSipApp + ", epackage = " + epackage + ", esign = " + esign);

            // With no callback, a successful query result is dropped without notice.
            if (callback != null) {
                Bundle resultBundle = new Bundle();
                resultBundle.putInt("resultCode", 103000);
                resultBundle.putString("sourceid", sourceId);
                resultBundle.putString("issipapp", isSipApp);
                resultBundle.putString("epackage", epackage);
                resultBundle.putString("esign", esign);
                callback.onResult(resultBundle);
            }
        } else {
            // Any other code, such as 102101, is passed on unchanged.
            notifyResultCode(resultCode);
        }
    }
}
