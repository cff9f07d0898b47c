package cn.zendarel.reader.util;

import android.content.Context;
import android.content.SharedPreferences;

import elmero.util.SystemSettingUtil;
import elmero.util.cypher.CryptSharedPreferences;

/**
 * Stores the reader's own brightness and auto-brightness flag in the app's preferences, separate
 * from the system settings.
 */
public class BrightnessUtils {
	public static final String sLocalBrightness = "localbrightness";
	public static final String sIsLocalAutoLight = "islocalautolight";

	/**
	 * auto brightness or not
	 *
	 * @param context
	 * @return true is auto,false is fix
	 */
	public static boolean getIsSystemBrightnessAuto(Context context) {
		// A null context reads as manual, the same as an unreadable setting.
		if (context == null) {
			return false;
		}
		// Mode 1 is automatic; the default of -1 makes a missing setting count as manual.
		return SystemSettingUtil.getInt(context.getContentResolver(), "screen_brightness_mode", -1) == 1;
	}

	/**
	 * get system brightness value
	 *
	 * @param context
	 * @return the system brightness, 125 if it can't be read
	 */
	public static int getSystemBrightness(Context context) {
		// 125 is returned when the context is null, the setting is missing or reading it throws.
		int ret = 125;
		try {
			if (context != null) {
				ret = SystemSettingUtil.getInt(context.getContentResolver(), "screen_brightness", 125);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * set system brightness
	 * @param context
	 * @param brightness the brightness value, (0-255)
	 */
	public static void setSystemBrightness(Context context, int brightness) {

		// Values outside 0 to 255 and a null context are ignored silently.
		if (brightness >= 0 && brightness <= 255 && context != null) {
			SystemSettingUtil.putInt(context.getContentResolver(),"screen_brightness", brightness);
		}
	}

	/**
	 * set local brightness, it is stored for the application, the system setting is not changed
	 *
	 * @param context
	 * @param brightness the brightness value, (0-255)
	 */
	public static void setLocalBrightness(Context context, int brightness) {
		if (brightness >= 0 && brightness <= 255 && context != null) {
			SharedPreferences sf = CryptSharedPreferences.getDefaultSharedPreferences(context);
			SharedPreferences.Editor editor = sf.edit();
			editor.putInt(sLocalBrightness, brightness);
			// commit() writes synchronously, so a following getLocalBrightness sees the new value.
			editor.commit();
		}
	}

	/**
	 * get local brightness
	 *
	 * @param context
	 * @return if there is no local brightness set, return the system brightness value
	 */
	public static int getLocalBrightness(Context context) {
		// The system brightness is read first only to serve as the default when no local value is
		// stored.
		int brightness = getSystemBrightness(context);
		if (context != null) {
			SharedPreferences sf = CryptSharedPreferences.getDefaultSharedPreferences(context);
			brightness = sf.getInt(sLocalBrightness, brightness);
		}
		return brightness;
	}

	/**
	 * set auto bright or fix bright
	 *
	 * @param context
	 * @param isAuto  is auto,or fix
	 */
	public static void setIsLocalBrightnessAuto(Context context, boolean isAuto) {
		if (context != null) {
			SharedPreferences sf = CryptSharedPreferences.getDefaultSharedPreferences(context);
			SharedPreferences.Editor editor = sf.edit();
			editor.putBoolean(sIsLocalAutoLight, isAuto);
			editor.commit();
		}
	}

	/**
	 * return the brightness value is auto or not
	 *
	 * @param context
	 * @return ture is auto,or fix,default is auto
	 */
	public static boolean getIsLocalBrightnessAuto(Context context) {
		// A null context gives false, while an unset flag with a context gives true.
		if (context == null) {
			return false;
		}
		SharedPreferences sf = CryptSharedPreferences.getDefaultSharedPreferences(context);
		return sf.getBoolean(sIsLocalAutoLight, true);
	}

}
