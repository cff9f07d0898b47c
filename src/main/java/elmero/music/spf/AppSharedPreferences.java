/*
 * Wraps one encrypted SharedPreferences file as a process-wide singleton with synchronous save,
 * get, remove and clear calls, each commit reporting whether the write succeeded.
 */
package elmero.music.spf;

import android.content.Context;
import android.content.SharedPreferences;

import elmero.util.cypher.CryptSharedPreferences;

public class AppSharedPreferences {

    private static AppSharedPreferences instance = null;
    private SharedPreferences preferences = null;

    /**
     * The first call fixes both the context and the file name; later calls return that instance
     * even when they pass another name.
     */
    public static AppSharedPreferences getInstance(Context mContext,String SPF_NAME ) {
        if (instance == null) {
            instance = new AppSharedPreferences(mContext,SPF_NAME );
        }
        return instance;
    }

    private AppSharedPreferences(Context mContext, String name) {
        preferences = CryptSharedPreferences.getSharedPreferences(mContext, name, Context.MODE_PRIVATE);
    }

    public boolean save(String key, String value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        return editor.commit();
    }

    public String get(String key) {
        // Missing keys come back as an empty string, which the SPFHelper callers test with
        // TextUtils.isEmpty.
        return preferences.getString(key, "");
    }

    public boolean remove(String key) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove(key);
        return editor.commit();
    }

    public boolean clear() {
        SharedPreferences.Editor editor = preferences.edit();
        editor.clear();
        return editor.commit();
    }
}
