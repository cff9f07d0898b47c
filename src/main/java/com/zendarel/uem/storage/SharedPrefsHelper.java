package com.zendarel.uem.storage;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The UEM SDK's own preferences ("uem_prefs"). Until a context is given it holds nothing: reads
 * give the default and writes are dropped.
 */
public class SharedPrefsHelper {
    private static SharedPrefsHelper instance;
    private SharedPreferences prefs;

    public static synchronized SharedPrefsHelper getInstance(Context context) {
        if (instance == null) {
            instance = new SharedPrefsHelper();
        }
        if (instance.prefs == null && context != null) {
            instance.prefs = context.getApplicationContext().getSharedPreferences("uem_prefs", Context.MODE_PRIVATE);
        }
        return instance;
    }

    public String getString(String key, String def) {
        return prefs == null ? def : prefs.getString(key, def);
    }

    public void putString(String key, String value) {
        if (prefs != null) {
            prefs.edit().putString(key, value).apply();
        }
    }
}
