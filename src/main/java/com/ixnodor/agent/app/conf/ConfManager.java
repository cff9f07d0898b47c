package com.ixnodor.agent.app.conf;

import android.content.res.AssetManager;

import java.io.InputStream;
import java.util.Properties;

/**
 * The agent's settings, read by init from the app's asset "ixnodor.properties" (appKey,
 * configUrl, dataURL, userInfo, submitInterval, saveInterval, record, recordHost, recordPort).
 * Without that asset the agent collects but has nowhere to send: no app key, no addresses.
 */
public class ConfManager {
    public static final AppInfo mappInfo = new AppInfo();
    public static final General mgeneral = new General();
    public static final Record mrecord = new Record();

    public static class AppInfo {
        public String appKey;
        public String configUrl;
        public String dataURL;
        public String userInfo;
    }

    public static class General {
        int submitIntervalSeconds = 60;
        int saveIntervalSeconds = 24 * 3600;

        public int getSubmitIntervalSeconds() {
            return submitIntervalSeconds;
        }

        public int getSaveIntervalSeconds() {
            return saveIntervalSeconds;
        }
    }

    public static class Record {
        public boolean isRecord;
        public String host;
        public int port;
    }

    public static synchronized void init(AssetManager assets) {
        Properties p = new Properties();
        try {
            InputStream in = assets.open("ixnodor.properties");
            try {
                p.load(in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            return;
        }
        mappInfo.appKey = p.getProperty("appKey");
        mappInfo.configUrl = p.getProperty("configUrl");
        mappInfo.dataURL = p.getProperty("dataURL");
        mappInfo.userInfo = p.getProperty("userInfo");
        mgeneral.submitIntervalSeconds = intOf(p.getProperty("submitInterval"), mgeneral.submitIntervalSeconds);
        mgeneral.saveIntervalSeconds = intOf(p.getProperty("saveInterval"), mgeneral.saveIntervalSeconds);
        mrecord.isRecord = Boolean.parseBoolean(p.getProperty("record"));
        mrecord.host = p.getProperty("recordHost");
        mrecord.port = intOf(p.getProperty("recordPort"), 0);
    }

    private static int intOf(String s, int def) {
        try {
            return s == null ? def : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }
}
