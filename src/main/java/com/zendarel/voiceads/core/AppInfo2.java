package com.zendarel.voiceads.core;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What the ad requests say about the app and the device: the app id (manifest meta-data
 * MIGU_AD_APPID), and the common parameters sent with every request.
 */
public class AppInfo2 {
    public static final String META_APPID = "MIGU_AD_APPID";

    public static String getAppId(Context context) {
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            Bundle meta = ai.metaData;
            Object v = meta == null ? null : meta.get(META_APPID);
            return v == null ? null : String.valueOf(v);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /** "1" on wifi, "2" on a mobile network, "0" with no network. */
    public static String getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm == null ? null : cm.getActiveNetworkInfo();
        if (ni == null || !ni.isConnected()) {
            return "0";
        }
        return ni.getType() == ConnectivityManager.TYPE_WIFI ? "1" : "2";
    }

    public static JSONObject buildCommonParams(Context context) {
        JSONObject o = new JSONObject();
        try {
            o.put("os", "Android");
            o.put("osv", Build.VERSION.RELEASE);
            o.put("vendor", Build.MANUFACTURER);
            o.put("model", Build.MODEL);
            o.put("pkgname", context.getPackageName());
            try {
                PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                o.put("appver", pi.versionName);
            } catch (PackageManager.NameNotFoundException e) {
                o.put("appver", "");
            }
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            o.put("dvw", dm.widthPixels);
            o.put("dvh", dm.heightPixels);
            o.put("density", dm.density);
            o.put("net", getNetworkType(context));
        } catch (JSONException e) {
            // values are plain, put does not fail
        }
        return o;
    }

    public static JSONObject getCommonParams(Context context) {
        return buildCommonParams(context);
    }
}
