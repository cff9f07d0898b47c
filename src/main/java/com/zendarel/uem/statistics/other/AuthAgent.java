package com.zendarel.uem.statistics.other;

import android.content.Context;

import com.zendarel.uem.comm.UemConfig;
import com.zendarel.uem.report.UemDataReporter;
import com.zendarel.uem.storage.SharedPrefsHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tells the UEM SDK who is signed in: the account and how it signed in are kept and reported
 * (event 302) when they change.
 */
public final class AuthAgent {
    public static void authInfoChange(Context context, String account, int loginType, String sdkVersion) {
        if (context == null || !UemConfig.getInstance().isEnabled()) {
            return;
        }
        SharedPrefsHelper prefs = SharedPrefsHelper.getInstance(context);
        String key = loginType + ":" + account;
        if (key.equals(prefs.getString("auth_info", null))) {
            return;
        }
        prefs.putString("auth_info", key);
        JSONObject o = new JSONObject();
        try {
            o.put("account", account);
            o.put("login_type", loginType);
            o.put("sdk", sdkVersion);
        } catch (JSONException e) {
            return;
        }
        UemDataReporter.getInstance(context).report(302, o.toString());
    }
}
