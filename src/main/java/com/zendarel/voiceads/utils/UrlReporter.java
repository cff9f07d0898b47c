package com.zendarel.voiceads.utils;

import org.json.JSONArray;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends the tracking (exposure, click, download) URLs of an ad: a GET to the single url and to
 * every url of the list, in the background; a failed report is logged and dropped.
 */
public class UrlReporter {
    private static final ExecutorService EXEC = Executors.newSingleThreadExecutor();

    public static void report(String url, JSONArray urls) {
        final List<String> all = new ArrayList<String>();
        if (url != null && url.length() > 0) {
            all.add(url);
        }
        if (urls != null) {
            for (int i = 0; i < urls.length(); i++) {
                String u = urls.optString(i);
                if (u != null && u.length() > 0) {
                    all.add(u);
                }
            }
        }
        for (final String u : all) {
            EXEC.execute(new Runnable() {
                @Override
                public void run() {
                    get(u);
                }
            });
        }
    }

    static void get(String u) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(u).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            int code = conn.getResponseCode();
            AdLog.debug("Ad_Android_SDK", "report " + code + ": " + u);
        } catch (Exception e) {
            AdLog.warn("Ad_Android_SDK", "report failed: " + u + " " + e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
