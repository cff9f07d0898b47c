package com.ixnodor.agent.app.conf;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONObject;

/**
 * What the collecting server lets the agent gather (native crashes, native requests, web pages):
 * off until the server's configuration says otherwise; kept in preferences between runs.
 */
public class MServerConfig {
    public boolean isOpenCrash;
    public boolean isOpenCurl;
    public boolean isOpenWebview;
    private final SharedPreferences prefs;

    public MServerConfig(Context context) {
        prefs = context.getSharedPreferences("ixnodor_server_config", Context.MODE_PRIVATE);
    }

    public void getSharedPreference() {
        isOpenCrash = prefs.getBoolean("crash", false);
        isOpenCurl = prefs.getBoolean("curl", false);
        isOpenWebview = prefs.getBoolean("webview", false);
    }

    /** The server's reply, e.g. {"crash":1,"curl":0,"webview":1}; a bad reply changes nothing. */
    public void parse(String json) {
        try {
            JSONObject o = new JSONObject(json);
            isOpenCrash = o.optInt("crash", isOpenCrash ? 1 : 0) == 1;
            isOpenCurl = o.optInt("curl", isOpenCurl ? 1 : 0) == 1;
            isOpenWebview = o.optInt("webview", isOpenWebview ? 1 : 0) == 1;
            prefs.edit().putBoolean("crash", isOpenCrash).putBoolean("curl", isOpenCurl)
                    .putBoolean("webview", isOpenWebview).apply();
        } catch (Exception e) {
            // keeps the earlier settings
        }
    }
}
