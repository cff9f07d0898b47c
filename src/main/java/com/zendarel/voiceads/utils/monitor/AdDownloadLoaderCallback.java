package com.zendarel.voiceads.utils.monitor;

import android.app.Activity;

import com.zendarel.voiceads.utils.AdLog;
import com.zendarel.voiceads.utils.AdRequest;

import org.json.JSONObject;

/**
 * Result of an installation/download ad's click request: its reply names the file to fetch
 * ("url", or "dstlink" in "data") and the package ("package_name"); the download is then started
 * through AdDownloadManager with the loader's tracking URLs.
 */
class AdDownloadLoaderCallback implements AdRequest.HttpCallback {
    private final AdDownloadLoader loader;

    AdDownloadLoaderCallback(AdDownloadLoader loader) {
        this.loader = loader;
    }

    @Override
    public void onError(Exception e, int errorCode) {
        AdLog.warn("Ad_Android_SDK", "download ad request failed: " + errorCode);
    }

    @Override
    public void onSuccess(byte[] body) {
        try {
            JSONObject reply = new JSONObject(new String(body, "UTF-8"));
            JSONObject data = reply.optJSONObject("data");
            String url = reply.optString("url", data == null ? "" : data.optString("dstlink"));
            if (url.length() == 0 || !(loader.context instanceof Activity)) {
                AdLog.warn("Ad_Android_SDK", "no download in the reply");
                return;
            }
            JSONObject monitor = new JSONObject();
            monitor.put("url", url);
            monitor.put("package_name", reply.optString("package_name",
                    data == null ? "noPackage" : data.optString("package_name", "noPackage")));
            monitor.putOpt("url_download_start", loader.startUrls);
            monitor.putOpt("url_download_success", loader.successUrls);
            monitor.putOpt("url_install_success", loader.installSuccessUrls);
            monitor.putOpt("url_install_start", loader.installStartUrls);
            AdDownloadManager manager = AdDownloadManager.getInstance();
            manager.init(loader.context);
            manager.setSettings(loader.settings);
            manager.download((Activity) loader.context, monitor.toString());
        } catch (Exception e) {
            AdLog.warn("Ad_Android_SDK", "bad download reply: " + e);
        }
    }
}
