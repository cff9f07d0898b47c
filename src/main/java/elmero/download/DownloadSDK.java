/*
 * Prepares the download library by building the database URIs from the context and then switching
 * on the Wi-Fi-only threshold.
 */
package elmero.download;

import android.content.Context;

import elmero.download.db.DbParams;
import elmero.download.util.Utils;

public class DownloadSDK {
    public static void init(Context context, boolean isRunningTestCase) {
        DbParams.initURI(context);
        Utils.setOnlyForWifiThreshold(context, true);
        return;
    }
}
