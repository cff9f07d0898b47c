package com.zendarel.voiceads.core;

import android.content.Context;

import com.zendarel.voiceads.bussiness.AdEnums.AdType;
import com.zendarel.voiceads.utils.ActivityProvider;

import java.util.HashMap;
import java.util.Map;

/**
 * The settings of one ad placement: its type, its unit id and the extra parameters the app sets
 * (setParameter / addParam), which go with every request and every ad built from a reply.
 */
public class AdParams {
    private final AdType adType;
    private final String adUnitId;
    private final Map<String, String> params = new HashMap<String, String>();

    public AdParams(Context context, AdType adType, String adUnitId) {
        this.adType = adType;
        this.adUnitId = adUnitId;
        ActivityProvider.init(context);
    }

    public AdType getAdType() {
        return adType;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    /** "1" for a boot-screen placement, else "0" (sent as isboot). */
    public String getBootFlag() {
        return adType == AdType.BOOTSCREEN ? "1" : "0";
    }

    public String isBoot() {
        return getBootFlag();
    }

    public synchronized String getParam(String key) {
        return params.get(key);
    }

    public String get(String key) {
        return getParam(key);
    }

    public synchronized void setParam(String key, String value) {
        params.put(key, value);
    }

    public void put(String key, String value) {
        setParam(key, value);
    }
}
