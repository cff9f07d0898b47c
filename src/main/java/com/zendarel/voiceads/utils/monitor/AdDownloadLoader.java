/*
 * Requests an ad URL through AdRequest, and the response is handled by an AdDownloadLoaderCallback
 * bound to this loader. The four tracking URL arrays, the context and the settings are stored on
 * the loader as package-visible fields, and the callback receives the loader itself. The setters
 * must run before loadAd if the callback is to see those values.
 */
package com.zendarel.voiceads.utils.monitor;

import android.content.Context;

import com.zendarel.voiceads.core.AdParams;
import com.zendarel.voiceads.utils.AdRequest;

import org.json.JSONArray;

public class AdDownloadLoader {

    JSONArray startUrls;
    JSONArray successUrls;
    JSONArray installSuccessUrls;
    JSONArray installStartUrls;

    Context context;

    AdParams settings;

    /**
     * Created once per loader and shared by every loadAd call.
     */
    AdRequest.HttpCallback callback = new AdDownloadLoaderCallback(this);

    public AdDownloadLoader(Context context) {
        this.context = context;
    }

    public void setSettings(AdParams settings) {
        this.settings = settings;
    }

    public void loadAd(String url){
        // Each call builds a fresh AdRequest, so separate loads share no request state, only the
        // callback.
        AdRequest re = new AdRequest();
        re.setRequestType(0);
        re.request(url, null,null);
        re.setCallback(callback);
    }


    public void setStartUrls(JSONArray startUrls) {
        this.startUrls = startUrls;
    }

    public void setSuccessUrls(JSONArray successUrls) {
        this.successUrls = successUrls;
    }

    public void setInstallSuccessUrls(JSONArray installSuccessUrls) {
        this.installSuccessUrls = installSuccessUrls;
    }

    public void setInstallStartUrls(JSONArray installStartUrls) {
        this.installStartUrls = installStartUrls;
    }
}
