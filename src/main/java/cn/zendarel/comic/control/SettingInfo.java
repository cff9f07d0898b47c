/*
 * Keeps the reader's settings in one preferences file named setinfo, opened through
 * CryptSharedPreferences in private mode on every call. Each setter writes a single key and
 * commits synchronously before returning. Each getter reads that key with a fixed default. A
 * setter and its getter must use the same key string, because the settings screen reads a flag,
 * writes its negation and reads it again on the next tap. Brightness is stored as a string and the
 * auto-play interval as an integer count of seconds.
 */
package cn.zendarel.comic.control;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import elmero.util.cypher.CryptSharedPreferences;

public class SettingInfo {
	
	public static void setFanye(Context context, boolean isFanye) {
	    SharedPreferences.Editor editor = CryptSharedPreferences.getSharedPreferences(context, "setinfo",	Activity.MODE_PRIVATE).edit();
	    editor.putBoolean("fanye", isFanye);
	    editor.commit();
	}

	/**
	 * Defaults to true, so this option reads as on until false is stored.
	 */
	public static boolean getFanye(Context context) {
	    SharedPreferences prefs = CryptSharedPreferences.getSharedPreferences(context, "setinfo",Activity.MODE_PRIVATE);
	    return prefs.getBoolean("fanye", true);
	}

	public static void setisFirstopen(Context context, boolean isfirstopen) {
	    SharedPreferences.Editor editor = CryptSharedPreferences.getSharedPreferences(context, "setinfo",Activity.MODE_PRIVATE).edit();
	    editor.putBoolean("isFirstopen", isfirstopen);
	    editor.commit();	
	}
	
	/**
	 * Reads true until something stores false.
	 */
	public static boolean getisFirstopen(Context context){
	    SharedPreferences prefs = CryptSharedPreferences.getSharedPreferences(context, "setinfo",Activity.MODE_PRIVATE);
	    return prefs.getBoolean("isFirstopen", true);	
	}
	
	public static void setAutoScreen(Context context, boolean isAutoScreen) {
	    SharedPreferences.Editor editor = CryptSharedPreferences.getSharedPreferences(context, "setinfo",Activity.MODE_PRIVATE).edit();
	    editor.putBoolean("autoscreen", isAutoScreen);
	    editor.commit();
	}

	/**
	 * Defaults to false, as do the radio, left and pager flags below.
	 */
	public static boolean getAutoScreen(Context context) {
	    SharedPreferences prefs = CryptSharedPreferences.getSharedPreferences(context, "setinfo",Activity.MODE_PRIVATE);
	    return prefs.getBoolean("autoscreen", false);
	}

	public static void setRaido(Context context, boolean isRadio) {
	    SharedPreferences.Editor editor = CryptSharedPreferences.getSharedPreferences(context, "setinfo",Activity.MODE_PRIVATE).edit();
	    editor.putBoolean("radio", isRadio);
	    editor.commit();
	}

	/**
	 * Reads the same radio key that setRaido writes.
	 */
	public static boolean getRaido(Context context) {
	    SharedPreferences prefs = CryptSharedPreferences.getSharedPreferences(context, "setinfo",Activity.MODE_PRIVATE);
	    return prefs.getBoolean("radio", false);
	}

	public static void setLeftHand(Context context, boolean isLeftHand) {
	    SharedPreferences.Editor editor = CryptSharedPreferences.getSharedPreferences(context, "setinfo",Activity.MODE_PRIVATE).edit();
	    editor.putBoolean("left", isLeftHand);
	    editor.commit();
	}

	public static boolean getLeftHand(Context context) {
	    SharedPreferences prefs = CryptSharedPreferences.getSharedPreferences(context, "setinfo",Activity.MODE_PRIVATE);
	    return prefs.getBoolean("left", false);
	}

	public static void setGonePager(Context context, boolean isGonePager) {
	    SharedPreferences.Editor editor = CryptSharedPreferences.getSharedPreferences(context, "setinfo",Activity.MODE_PRIVATE).edit();
	    editor.putBoolean("pager", isGonePager);
	    editor.commit();
	}
	
	public static boolean getGonePager(Context context) {
	    SharedPreferences prefs = CryptSharedPreferences.getSharedPreferences(context, "setinfo",Activity.MODE_PRIVATE);
	    return prefs.getBoolean("pager", false);
	}

	public static void setLight(Context context, String lightnum) {
	    SharedPreferences.Editor editor = CryptSharedPreferences.getSharedPreferences(context, "setinfo",Activity.MODE_PRIVATE).edit();
	    editor.putString("brightness", lightnum);
	    editor.commit();
	}

	/**
	 * With nothing stored, the default is the system brightness as a decimal string, so a system
	 * level of 128 returns "128" rather than null or empty.
	 */
	public static String getLight(Context context) {
	    SharedPreferences prefs = CryptSharedPreferences.getSharedPreferences(context, "setinfo",Activity.MODE_PRIVATE);
	    return prefs.getString("brightness", LightHelper.getScreenBrightness(context)+"");
	}
	
	/**
	 * 保存系统亮度状态
	 * 
	 * @param context 上下文
	 * @param isAutoLight 系统亮度模式
	 */
	public static void saveSySAutoLight(Context context, boolean isAutoLight) {
	    SharedPreferences.Editor editor = CryptSharedPreferences.getSharedPreferences(context, "setinfo",	Activity.MODE_PRIVATE).edit();
	    editor.putBoolean("sysautolight", isAutoLight);
	    editor.commit();
	}
	
	/**
	 * Defaults to false when saveSySAutoLight was never called.
	 */
	public static boolean getSySAutoLight(Context context) {
	    SharedPreferences prefs = CryptSharedPreferences.getSharedPreferences(context, "setinfo",Activity.MODE_PRIVATE);
	    return prefs.getBoolean("sysautolight", false);
	}
	public static void setAutoPlay(Context context, boolean isAutoPlay) {
	    SharedPreferences.Editor editor = CryptSharedPreferences.getSharedPreferences(context, "setinfo",Activity.MODE_PRIVATE).edit();
	    editor.putBoolean("auto_play", isAutoPlay);
	    editor.commit();
	}
	
	/**
	 * Holds seconds; the settings screen saves progress plus one, so the lowest value it writes is
	 * 1.
	 */
	public static void setAutoValue(Context context, int autoValue) {
	    SharedPreferences.Editor editor = CryptSharedPreferences.getSharedPreferences(context, "setinfo",Activity.MODE_PRIVATE).edit();
	    editor.putInt("auto_value", autoValue);
	    editor.commit();
	}
	
	/**
	 * The default of 3 seconds shows on the settings screen with the thumb at progress 2.
	 */
	public static int getAutoValue(Context context) {
	    SharedPreferences prefs = CryptSharedPreferences.getSharedPreferences(context, "setinfo",Activity.MODE_PRIVATE);
	    return prefs.getInt("auto_value", 3);
	}
}
