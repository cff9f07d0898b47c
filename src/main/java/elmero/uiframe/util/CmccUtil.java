package elmero.uiframe.util;

import java.net.HttpURLConnection;
import java.net.URL;

import elmero.util.AspLog;

/**
 * Whether the CMCC WLAN the device is on lets it through: until the user logs in at its portal,
 * every page is redirected there. The state found is kept for the whole process.
 */
public class CmccUtil {
    private static final String TAG = "CmccUtil";
    /** A page of the operator that answers 200 once the WLAN lets the device through. */
    private static final String PROBE_URL = "http://www.10086.cn/";

    private static volatile boolean sCmccLogged = false;

    public static boolean isCmccLogged() {
        return sCmccLogged;
    }

    public static void setCmccState(boolean logged) {
        sCmccLogged = logged;
    }

    /**
     * Asks the probe page without following redirects: a plain answer means the portal lets the
     * device through. Blocks, so call it off the UI thread.
     */
    public static boolean checkCmcc() {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(PROBE_URL).openConnection();
            conn.setInstanceFollowRedirects(false);
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            int code = conn.getResponseCode();
            return code >= 200 && code < 300;
        } catch (Exception e) {
            AspLog.w(TAG, "checkCmcc fail,reason=" + e);
            return false;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
