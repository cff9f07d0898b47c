package elmero.util;

import android.content.ContentResolver;
import android.provider.Settings;

/** Settings.System reads and writes that give the default (or false) instead of throwing. */
public final class SystemSettingUtil {
    private static final String TAG = "SystemSettingUtil";

    private SystemSettingUtil() {
    }

    public static int getInt(ContentResolver cr, String name, int def) {
        try {
            return Settings.System.getInt(cr, name, def);
        } catch (Exception e) {
            AspLog.w(TAG, "getInt " + name + " fail, reason=" + e);
            return def;
        }
    }

    public static String getString(ContentResolver cr, String name, String def) {
        try {
            String v = Settings.System.getString(cr, name);
            return v == null ? def : v;
        } catch (Exception e) {
            AspLog.w(TAG, "getString " + name + " fail, reason=" + e);
            return def;
        }
    }

    /** False when the app may not write system settings. */
    public static boolean putInt(ContentResolver cr, String name, int value) {
        try {
            return Settings.System.putInt(cr, name, value);
        } catch (Exception e) {
            AspLog.w(TAG, "putInt " + name + " fail, reason=" + e);
            return false;
        }
    }
}
