package app.auth;

import android.content.Context;
import android.text.TextUtils;

/**
 * Addresses of the sign-in server. The server address and the SMS port come from the app's settings
 * (string resources sso_server_url and sso_sms_port, read by SsoService) or from
 * MiguAuthApi.setConnectUrl; each kind of request is told apart by its requestid.
 */
public final class AppConfig {
    private static String serverUrl = "";
    private static String smsAddress = "";

    private AppConfig() {
    }

    /**
     * Reads the settings once the service has a Context.
     */
    public static void load(Context context) {
        int urlId = context.getResources().getIdentifier("sso_server_url", "string", context.getPackageName());
        if (urlId != 0) {
            serverUrl = context.getString(urlId);
        }
        int smsId = context.getResources().getIdentifier("sso_sms_port", "string", context.getPackageName());
        if (smsId != 0) {
            smsAddress = context.getString(smsId);
        }
    }

    static void setConnectConfig(String url, String smsPort) {
        if (!TextUtils.isEmpty(url)) {
            serverUrl = url;
        }
        if (!TextUtils.isEmpty(smsPort)) {
            smsAddress = smsPort;
        }
    }

    public static String getDefaultUrl() {
        return request("sso_auth");
    }

    public static String getServiceUrl() {
        return request("sso_auth");
    }

    public static String getWapAuthUrl() {
        return request("sso_wapauth");
    }

    public static String getTrackInfo() {
        return request("sso_wapauth");
    }

    public static String getCkUrl() {
        return request("sso_check");
    }

    public static String getUserManageUrl() {
        return request("sso_usermanage");
    }

    public static String getQueryUrl() {
        return request("sso_query");
    }

    public static String getUgUrl() {
        return request("sso_upgrade");
    }

    public static String getUrl() {
        return request("sso_log");
    }

    private static String request(String requestid) {
        return serverUrl + (serverUrl.indexOf('?') < 0 ? "?" : "&") + "requestid=" + requestid;
    }

    public static String getSmsAddress() {
        return smsAddress;
    }
}
