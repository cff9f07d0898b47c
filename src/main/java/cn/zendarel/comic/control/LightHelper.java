/*
 * Reads and writes screen brightness in two places. One is the system settings, through
 * SystemSettingUtil, as an integer level plus a manual or automatic mode flag. The other is the
 * current window's layout parameters, where brightness is a fraction from 0 to 1, with integer
 * levels divided by 255. The reader's own preferred level is kept as a string in SettingInfo.
 * getCartoonPlayerBrightness falls back to the system level when that string is empty or not a
 * number.
 */
package cn.zendarel.comic.control;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.provider.Settings;
import android.view.WindowManager;

import elmero.util.SystemSettingUtil;

public class LightHelper {

	/**
	 * The mode is read with a default of 0, so a missing setting counts as not automatic.
	 */
	public static boolean isAutoBrightness(ContentResolver aContentResolver) {
		return SystemSettingUtil.getInt(aContentResolver,
				Settings.System.SCREEN_BRIGHTNESS_MODE, 0) == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
	}

	/**
	 * 获取屏幕的亮度
	 * 
	 * @param context
	 */
	public static int getScreenBrightness(Context context) {
		// Returns 0 when the setting is missing or the lookup throws.
		int nowBrightnessValue = 0;
		ContentResolver resolver = context.getContentResolver();
		try {
                    nowBrightnessValue = SystemSettingUtil.getInt(resolver,
                                    Settings.System.SCREEN_BRIGHTNESS, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return nowBrightnessValue;
	}

	/**
	 * 设置窗口亮度，最低为30
	 * 
	 * @param activity
	 * @param brightness
	 */
	public static void setBrightness(Activity activity, int brightness) {
		// Floors at 30 and divides by 255: 30 gives about 0.118 and 255 gives 1.0; no upper cap is
		// applied here.
		int level = brightness;
		if (brightness < 30) {
			level = 30;
		}
		WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
		lp.screenBrightness = Float.valueOf(level) * (1f / 255f);
		activity.getWindow().setAttributes(lp);
	}

	/**
	 * Adjusts relative to the window's current fraction: a delta of 25.5 adds 0.1, and the result
	 * is clamped to between 0.2 and 1.0.
	 */
	public static void setBrightness(Activity activity, float volDelta) {
		WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
		lp.screenBrightness += volDelta / 255;
		if (lp.screenBrightness > 1.0f)
			lp.screenBrightness = 1.0f;
		else if (lp.screenBrightness < 0.2) {
			lp.screenBrightness = 0.2f;
		}
		activity.getWindow().setAttributes(lp);
	}

	public static void stopAutoBrightness(Activity activity) {
                SystemSettingUtil.putInt(activity.getContentResolver(),
                                Settings.System.SCREEN_BRIGHTNESS_MODE,
                                Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);

	}

	public static void startAutoBrightness(Activity activity) {
                SystemSettingUtil
                                .putInt(activity.getContentResolver(),
                                                Settings.System.SCREEN_BRIGHTNESS_MODE,
                                                Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
	}

	/**
	 * 亮度数据存入
	 * 
	 * @param aContentResolver
	 * @param brightValue
	 */
	public static void saveBrightness(ContentResolver aContentResolver,
			int brightValue) {
		// Observers of the brightness URI are notified after the write, so anything watching that
		// system setting sees the new value.
		Uri uri = android.provider.Settings.System
				.getUriFor(Settings.System.SCREEN_BRIGHTNESS);
                SystemSettingUtil.putInt(aContentResolver,
                                Settings.System.SCREEN_BRIGHTNESS, brightValue);
		aContentResolver.notifyChange(uri, null);
	}

	public static void setCartoonPlayerBrightness(Context context, int progress) {
		SettingInfo.setLight(context, String.valueOf(progress));
	}

	/**
	 * SettingInfo.getLight already defaults to the system level, so this fallback mainly covers an
	 * empty or non-numeric stored string; a stored "abc" is caught and yields the current system
	 * brightness.
	 */
	public static int getCartoonPlayerBrightness(Context context) {
		int light = 0;
		boolean isCartoonLight = false;
		String storedLight = SettingInfo.getLight(context);
		try {
			if (storedLight != null) {
				if (!"".equals(storedLight)) {
					light = Integer.parseInt(storedLight);
					isCartoonLight = true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (!isCartoonLight) {
			light = LightHelper.getScreenBrightness(context);
		}
		return light;
	}
}
