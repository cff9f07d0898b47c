/*
 * Static helpers for an Android sign-on and charge flow; instances act as a ChargeCallback that
 * refreshes a charge activity's balance views. Most state goes to the private "config" preferences
 * file, where putEncryptedConfig hashes each key with StringUtils.md5 and stores AES-CBC
 * ciphertext as Base64. User records are kept there as one JSON array under "username", and
 * passid-keyed longs and btids are looked up through those records. Request helpers reflect over
 * getters and setters to build maps or XML, parse flat XML into maps, and sign parameters by MD5
 * over sorted pairs plus a secret.
 */
package app.auth;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Xml;

import com.cmcc.migupaysdk.activity.ChargeMiguMoneyActivity;
import com.cmcc.migupaysdk.customview.passwordview.GridPasswordView;

import java.io.IOException;
import org.xmlpull.v1.XmlPullParserException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.security.Key;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

/**
 * SSO工具类
 * 
 */
@SuppressLint({ "CommitPrefEdits" })
public final class SsoUtils implements ChargeCallback {

	// Activity whose views onBalance updates; it is set only by the constructor.
	private ChargeMiguMoneyActivity activity;

	public SsoUtils(ChargeMiguMoneyActivity activity) {
		this.activity = activity;
	}

	// These public statics are process-wide and unsynchronized; of the ones below, only urlHost is
	// read in this class, where it serves as the cache for getUrlHost.
	public static String appId;

	public static String appSecret;

	public static String userToken;

	public static String sessionToken;
	public static String urlHost;

	// Cache for getAccountName. Null means the value has not been loaded yet, so the next read
	// goes to preferences.
	private static String accountName;
	// Stays null until initRClassName runs, which happens either directly or lazily through
	// initRIfNeeded on the first styleable lookup.
	private static String rClassName = null;
	// Binary name with '$' because Class.forName needs that form for a nested class, e.g. "p.R"
	// gives "p.R$styleable".
	private static String rStyleableClassName;
	// Zero means not loaded; getAccountType reads preferences only while it is zero.
	private static int accountType;

	// Both values are pinned by the first initRIfNeeded call that gets a non-null context; later
	// contexts do not replace them.
	private static String packageName;
	private static Context appContext;

	/**
	 * 两次点击按钮之间的点击间隔不能少于1000毫秒
	 */
	private static long lastClickTime;

	/**
	 * set应用自己的包名
	 * 
	 * @param name
	 *            packageName
	 */
	public static void initRClassName(String name) {
		// Example: name "p" gives rClassName "p.R" and rStyleableClassName "p.R$styleable".
		rClassName = name + ".R";
		rStyleableClassName = rClassName + "$styleable";
		String styleName = rClassName + "$style";

		// checkRClass only logs a missing class, so a wrong package name surfaces later as null or
		// -1 lookups, not here.
		checkRClass();
	}

	/**
	 * 返回xml文件中自定义属性数组
	 * 
	 * @param attrName
	 *            属性名
	 */
	public static int[] getStyleableArrayInit(Context context, String attrName) {

		// Must run first: the lookup below resolves fields through rClassName, which may still be
		// null on the first call.
		initRIfNeeded(context);

		return getStyleableArray(attrName);
	}

	/**
	 * 返回自定义属性在数组中的索引
	 * 
	 * @param attrName
	 *            属性名
	 */
	public static int getStyleableResId(Context context, String attrName) {

		// Same lazy setup as getStyleableArrayInit, since getStyleableId also depends on
		// rClassName and rStyleableClassName.
		initRIfNeeded(context);

		return getStyleableId(attrName);
	}

	// Resolves by name in the calling context's own package; getIdentifier returns 0 when no
	// resource matches. The four helpers below differ only in resource type.
	public static int getLayoutId(Context context, String layoutName) {
		return context.getResources().getIdentifier(layoutName, "layout", context.getPackageName());
	}

	public static int getStringId(Context context, String stringName) {
		return context.getResources().getIdentifier(stringName, "string", context.getPackageName());
	}

	public static int getDrawableId(Context context, String drawableName) {
		return context.getResources().getIdentifier(drawableName, "drawable", context.getPackageName());
	}

	public static int getIdResId(Context context, String resource) {
		return context.getResources().getIdentifier(resource, "id", context.getPackageName());
	}

	public static int getColorId(Context context, String resource) {
		return context.getResources().getIdentifier(resource, "color", context.getPackageName());
	}

	/**
	 * 得到Configs中相应键的值 数组格式
	 * 
	 * @param key
	 *            键
	 * @return 按逗号拆分后的配置值，没有时为null
	 */
	public static String[] getConfigStringArray(Context context, String key) {
		// The null default makes a missing key come back as null and not as an empty array.
		String vstr = getEncryptedConfig(context, key, null);
		SdkLog.info("appinfo query========================" + vstr);
		// Example: "a,b" gives ["a","b"]; split drops trailing empty parts, so "a,b," also gives
		// two elements.
		return (vstr != null ? vstr.split(",") : null);
	}

	/**
	 * 加密存储一个字符串
	 * 
	 * @param key
	 * @param value
	 */
	public static synchronized void putEncryptedConfig(Context context, String key, String value) {
		// The "config" file is shared with getEncryptedConfig, saveLongConfig and getConfigLong,
		// all of which hash keys the same way, so a key written here can only be read back through
		// this class.
		SharedPreferences configSharedPreference = context.getSharedPreferences("config", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = configSharedPreference.edit();
		try {
			// If KeyProvider throws, the catch below skips the put. If aesCbcEncrypt fails, it
			// returns null, and that null is what gets stored.
			editor.putString(StringUtils.md5(key), aesCbcEncrypt(value, KeyProvider.getKeyPart1()));
		} catch (Exception e) {
			SdkLog.errorWithThrowable(e.getLocalizedMessage(), e);
		}
		// apply() commits asynchronously; it runs even after a failed put, in which case it writes
		// nothing new.
		editor.apply();
	}

	/**
	 * 读取并解密一个字符串
	 * 
	 * @param key
	 * @param defaultValue
	 * @return
	 */
	public static synchronized String getEncryptedConfig(Context context, String key, String defaultValue) {
		SharedPreferences configSharedPreference = context.getSharedPreferences("config", Context.MODE_PRIVATE);
		// The caller's default is returned as is, without decryption. Comparing with equals means
		// a missing key never reaches the decrypt step.
		String value = configSharedPreference.getString(StringUtils.md5(key), defaultValue);
		if (value != null && !value.equals(defaultValue)) {
			try {
				// aesCbcDecrypt returns null on bad input, so corrupt ciphertext yields null here.
				// If KeyProvider throws instead, value stays as the stored ciphertext.
				value = aesCbcDecrypt(value, KeyProvider.getKeyPart1());
			} catch (Exception e) {
				SdkLog.errorWithThrowable(e.getLocalizedMessage(), e);
			}
		}
		return value;
	}

	// Kept in the separate "params" file as a plain boolean; it defaults to true until
	// setFirstFromPayToCharge stores false, and onBalance reads it.
	public static boolean isFirstFromPayToCharge(Context ctx) {
		SharedPreferences params = ctx.getSharedPreferences("params", Context.MODE_PRIVATE);
		return params.getBoolean("isFirstFromPayToCharge", true);
	}

	public static void setFirstFromPayToCharge(Context ctx, boolean set) {
		SharedPreferences params = ctx.getSharedPreferences("params", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = params.edit();
		editor.putBoolean("isFirstFromPayToCharge", set);
		editor.apply();
	}

	/**
	 * 让密码输入框获取焦点，200毫秒后执行后续任务
	 * 
	 * @param view
	 */
	public static void requestPasswordFocus(GridPasswordView view) {
		// Focus is requested on the caller's thread first. PasswordFocusTask runs 200 ms later on
		// the Timer's own background thread, and each call starts a new Timer.
		view.getViewArr().setFocusable(true);
		view.getViewArr().setFocusableInTouchMode(true);
		view.getViewArr().requestFocus();
		new Timer().schedule(new PasswordFocusTask(view), 200L);
	}

	/**
	 * 保存最近登录用户的用户名
	 * 
	 * @param context
	 * @param lastUserName
	 */
	public static void setLastUsername(Context context, String lastUserName) {
		// Goes through the encrypted "config" store under the plain key "lastusername".
		putEncryptedConfig(context, "lastusername", lastUserName);
	}

	public static void saveSsoHistoryUser(Context context, String values) {
		// Overwrites the whole history with the given JSON text; getSsoHistoryUsers reads the same
		// key back through ForgetPasswordCallback.readConfig.
		ForgetPasswordCallback.writeConfig(context, "SSO_HISTORY_USER", values);
	}

	public static void addSsoHistoryUser(Context context, String username) {
		// Empty or null names are ignored, so the history never gets an empty entry from this
		// method.
		if (TextUtils.isEmpty(username)) {
			return;
		}
		// Null here means no history, unreadable history, or only empty names; all three take the
		// first-save branch below.
		ArrayList<String> usernameList = getSsoHistoryUsers(context);
		JSONArray jsonArray = new JSONArray();
		try {
			if (usernameList != null && !usernameList.isEmpty()) {
				// 当原来在usernameList中已经存在，删除相同的
				for (Iterator<String> its = usernameList.iterator(); its.hasNext();) {
					String userItem = its.next();
					if (userItem.equals(username)) {
						// Removes every copy of the name, so re-adding an existing user moves it
						// to the front instead of duplicating it.
						its.remove();
					}
				}
				// 最新的使用的ｕｓｅｒｎａｍｅ，排在最前边
				if (usernameList.isEmpty()) {
					// Reached when the name was the only stored entry, because removing it above
					// left the list empty.
					usernameList.add(0, username);
				} else {
					// Each add inserts instead of overwriting, so older names end up doubled. For
					// example, [a,c] plus b becomes [a,a,c,c], then [b,a,c,c] after set; the cap
					// below writes b,a,c.
					for (int i = usernameList.size(); i > 0; i--) {
						usernameList.add(i, usernameList.get(i - 1));
					}
					usernameList.set(0, username);
				}

				// Caps the stored history at three names, most recent first.
				for (int i = 0; i < usernameList.size() && i < 3; i++) {
					jsonArray.put(i, usernameList.get(i));
				}

				saveSsoHistoryUser(context, jsonArray.toString());
			} else {
				// 第一次保存
				jsonArray.put(username);
				saveSsoHistoryUser(context, jsonArray.toString());
			}
		} catch (Exception e) {
			// Catches JSONException from put(index, value) as well as any failure in the save,
			// leaving the old history in place.
			SdkLog.errorWithThrowable(e.getLocalizedMessage(), e);
		}
	}

	// Returns null, not an empty list, when the history is missing, empty, or unparseable. A
	// non-string element makes the String cast throw, which the catch turns into null.
	public static ArrayList<String> getSsoHistoryUsers(Context context) {
		try {
			String usernameArrayStr = ForgetPasswordCallback.readConfig(context, "SSO_HISTORY_USER");
			if (TextUtils.isEmpty(usernameArrayStr)) {
				return null;
			}
			JSONArray jsonArray = new JSONArray(usernameArrayStr);
			ArrayList<String> usernameList = new ArrayList<String>();
			for (int i = 0; i < jsonArray.length(); i++) {
				String username = (String) jsonArray.get(i);
				if (!TextUtils.isEmpty(username)) {
					usernameList.add(username);
				}
			}
			if (usernameList.size() > 0) {
				return usernameList;
			} else {
				return null;
			}
		} catch (Exception e) {
			SdkLog.errorWithThrowable(e.getLocalizedMessage(), e);
		}
		return null;
	}

	/**
	 * 存储一个整型变量
	 * 
	 * @param context
	 * @param key
	 * @param value
	 */
	public static synchronized void saveLongConfig(Context context, String key, long value) {
		// Unlike putEncryptedConfig, the long is stored in the clear; only its key is hashed.
		SharedPreferences configSharedPreference = context.getSharedPreferences("config", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = configSharedPreference.edit();
		editor.putLong(StringUtils.md5(key), value);
		editor.apply();
	}

	/**
	 * 得到一个整型变量值 没有时返回默认值0
	 * 
	 * @param context
	 * @param key
	 * @return 键值
	 */
	public static synchronized long getConfigLong(Context context, String key) {
		SharedPreferences configSharedPreference = context.getSharedPreferences("config", Context.MODE_PRIVATE);
		// A missing key reads as 0, so a stored 0 cannot be told apart from no entry.
		return configSharedPreference.getLong(StringUtils.md5(key), 0);
	}

	/**
	 * 添加用户信息
	 * 
	 * @param context
	 * @param username
	 *            用户名
	 * @param passid
	 *            用户ID
	 * @param marterIdentityString
	 *            isMasterPhone
	 */
	public static void saveUserInfo(Context context, String username, String passid, boolean marterIdentityString) {
		// Records are objects with username, passid and isMasterPhone. With no records a new array
		// is written; an unknown name is appended; a known name has every matching record updated
		// in place.
		if (TextUtils.isEmpty(username)) {
			return;
		}
		try {
			String userInfo = getUserInfoString(context);
			// If the stored text does not parse, this is null, so the append branch is skipped.
			// The JSONArray constructor in the update step then throws, and nothing is written.
			List<String> usernameList = getUsernameList(context);

			// 当没有保存用户信息
			if (TextUtils.isEmpty(userInfo)) {
				JSONObject newUserInfo = new JSONObject();
				newUserInfo.put("username", username);
				newUserInfo.put("passid", passid);
				newUserInfo.put("isMasterPhone", marterIdentityString);

				JSONArray jsonArray = new JSONArray();
				jsonArray.put(newUserInfo);
				SdkLog.debug("USER INFO: " + jsonArray.toString());

				putEncryptedConfig(context, "username", jsonArray.toString());
				return;
			}

			// 当没有保存当前用户信息
			if (usernameList != null && !usernameList.contains(username)) {
				JSONArray jsonArray = new JSONArray(userInfo);
				JSONObject newUserInfo = new JSONObject();
				newUserInfo.put("username", username);
				newUserInfo.put("passid", passid);
				newUserInfo.put("isMasterPhone", marterIdentityString);

				jsonArray.put(newUserInfo);
				SdkLog.debug("USER INFO: " + jsonArray.toString());

				putEncryptedConfig(context, "username", jsonArray.toString());
				return;
			}

			// 更新用户信息
			JSONArray jsonArray = new JSONArray(userInfo);
			SdkLog.debug("BEFORE UPDATE USER INFO: " + jsonArray.toString());
			// Updates every record with this username, not only the first, so duplicates stay
			// consistent.
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject userInfoItem = jsonArray.getJSONObject(i);
				if (username.equals(userInfoItem.optString("username"))) {
					userInfoItem.put("username", username);
					userInfoItem.put("passid", passid);
					userInfoItem.put("isMasterPhone", marterIdentityString);
				}
			}
			SdkLog.debug("AFTER UPDATE USER INFO: " + jsonArray.toString());

			putEncryptedConfig(context, "username", jsonArray.toString());
		} catch (JSONException e) {
			SdkLog.errorWithThrowable(e.getLocalizedMessage(), e);
		}
	}

	/**
	 * 获取用户信息
	 * 
	 * @param context
	 * @return String
	 */
	public static String getUserInfoString(Context context) {
		// Null when nothing is stored; an empty string after removeUserByPassid removes the last
		// record.
		return getEncryptedConfig(context, "username", null);
	}

	/**
	 * 将用户信息转化成用户名列表
	 * 
	 * @param context
	 * @return List<String> ,出错时返回null
	 */
	private static List<String> getUsernameList(Context context) {
		// Null marks "no records or unreadable records", while an empty list means the records
		// exist but all usernames are empty.
		List<String> usernameList = new ArrayList<String>();
		try {
			String userInfo = getUserInfoString(context);
			if (!TextUtils.isEmpty(userInfo)) {
				JSONArray jsonArray = new JSONArray(userInfo);
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject userInfoItem = jsonArray.getJSONObject(i);
					String username = userInfoItem.optString("username");
					if (!TextUtils.isEmpty(username)) {
						usernameList.add(username);
					}
				}
			} else {
				usernameList = null;
			}
		} catch (JSONException e) {
			usernameList = null;
			SdkLog.errorWithThrowable(e.getLocalizedMessage(), e);
		}
		return usernameList;
	}

	/**
	 * 根据用户名获取用户信息
	 * 
	 * @param context
	 * @param username
	 *            用户名
	 * @return JSONObject，出错时为null
	 */
	public static JSONObject getUserInfoByUsername(Context context, String username) {
		// Returns the first match in array order. The object comes from a freshly parsed array, so
		// changes to it are not saved.
		try {
			String userInfo = getUserInfoString(context);
			if (!TextUtils.isEmpty(userInfo)) {
				JSONArray jsonArray = new JSONArray(userInfo);
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject userInfoItem = jsonArray.getJSONObject(i);
					if (userInfoItem.optString("username").equals(username)) {
						return userInfoItem;
					}
				}
			}
		} catch (JSONException e) {
			SdkLog.errorWithThrowable(e.getLocalizedMessage(), e);
		}
		return null;
	}

	/**
	 * 根据用户名获取passid
	 * 
	 * @param context
	 * @param username
	 *            用户名
	 * @return passid,出错时为null
	 */
	public static String getPassidByUserName(Context context, String username) {
		// optString yields "" when the record has no passid, so callers can get "" as well as
		// null.
		JSONObject userInfo = getUserInfoByUsername(context, username);
		if (userInfo == null) {
			return null;
		}
		SdkLog.info("get passid by user , USER INFO: " + userInfo.toString());
		return userInfo.optString("passid");
	}

	/**
	 * 获得设置的用户名对应的longata
	 * 
	 * @param context
	 * @param username
	 * @return long
	 */
	public static long getLongByUsername(Context context, String username) {
		// Values are stored under the passid rather than the username, so this read and
		// saveLongForUser meet only through the same user record.
		String passid = getPassidByUserName(context, username);
		return getConfigLong(context, passid);
	}

	/**
	 * 设置的用户名对应的longata
	 * 
	 * @param context
	 * @param username
	 */
	public static void saveLongForUser(Context context, String username, long longDate) {
		String passid = getPassidByUserName(context, username);
		// An unknown user or empty passid writes nothing.
		if (!TextUtils.isEmpty(passid))
			saveLongConfig(context, passid, longDate);
	}

	/**
	 * 根据passid删除用户信息
	 * 
	 * @param context
	 * @param passid
	 * @return String，出错时为null, 返回用户名
	 */
	public static String removeUserByPassid(Context context, String passid) {
		// The contains check is a substring test on the whole JSON text that cheaply rules out
		// most misses; the exact match is done per record below. A null passid throws
		// NullPointerException out of this method, because only JSONException is caught.
		try {
			String userInfo = getUserInfoString(context);
			if (!TextUtils.isEmpty(userInfo) && userInfo.contains(passid)) {
				JSONArray newUserInfo = new JSONArray();
				JSONArray jsonArray = new JSONArray(userInfo);
				String username = null;
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject userInfoItem = jsonArray.getJSONObject(i);
					// 不保存信息
					if (passid.equals(userInfoItem.optString("passid"))) {
						// If several records share the passid, all are dropped and the username of
						// the last one is returned.
						username = userInfoItem.optString("username");
					} else {
						newUserInfo.put(userInfoItem);
					}
				}
				// An empty array is stored as "", which TextUtils.isEmpty then treats as no
				// records in every reader above.
				String updateValue = "";
				if (newUserInfo.length() > 0) {
					updateValue = newUserInfo.toString();
				}

				putEncryptedConfig(context, "username", updateValue);
				SdkLog.info(updateValue);
				return username;
			}
		} catch (JSONException e) {
			SdkLog.errorWithThrowable(e.getLocalizedMessage(), e);
		}
		return null;
	}

	/**
	 * 获取主手机信息
	 * 
	 * @param context
	 * @return JSONObject
	 */
	public static JSONObject getMasterUserJson(Context context) {
		// Picks the first record whose isMasterPhone is true; records without the flag count as
		// false.
		try {
			String userInfo = getUserInfoString(context);
			if (!TextUtils.isEmpty(userInfo)) {
				JSONArray jsonArray = new JSONArray(userInfo);
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject userInfoItem = jsonArray.getJSONObject(i);
					if (userInfoItem.optBoolean("isMasterPhone", false)) {
						return userInfoItem;
					}
				}
			}
		} catch (JSONException e) {
			SdkLog.errorWithThrowable(e.getLocalizedMessage(), e);
		}
		return null;
	}

	/**
	 * 获取MasterPassid
	 * 
	 * @param context
	 * @return passid,出错时为null
	 */
	public static String getMasterPassid(Context context) {
		JSONObject userInfo = getMasterUserJson(context);
		if (userInfo == null) {
			return null;
		}
		SdkLog.info("Master User INFO: " + userInfo.toString());
		return userInfo.optString("passid");
	}

	/**
	 * 获取一个btid，以 BTID_ + passid为key
	 * 
	 * @param context
	 * @param passid
	 * @return String,btid加密字符串(解密后为btid明文)
	 */
	public static String getBtidByPassid(Context context, String passid) {
		// An empty passid only logs a warning; the lookup still runs with a key of "BTID_" plus
		// the passid.
		if (TextUtils.isEmpty(passid)) {
			SdkLog.warn("readBtidByPassid passid is null");
		}
		// The decrypted value is itself Base64 text, which decodeString turns into the btid. A
		// missing key passes "" to the decoder.
		String encyptedBtid = getEncryptedConfig(context, "BTID_" + passid, "");
		return Base64Util.decodeString(encyptedBtid);
	}

	/**
	 * 获取BTID
	 * 
	 * @param context
	 * @param stringExtra
	 *            用户名 可以为null
	 * @return btid,出错时为null
	 */
	public static String getBtidByUsername(Context context, String stringExtra) {
		// With no username given, the master record's passid is used instead.
		String passid;
		if (TextUtils.isEmpty(stringExtra)) {
			passid = getMasterPassid(context);
		} else {
			passid = getPassidByUserName(context, stringExtra);
		}

		if (TextUtils.isEmpty(passid)) {
			SdkLog.info("getBtidByUserName get passid is null");
			return null;
		}

		return getBtidByPassid(context, passid);
	}

	/**
	 * 格式化double数值显示，保留两位小数，整数时不带小数位
	 * 
	 * @param d
	 * @return String 格式化后的数值
	 */
	public static String formatDouble(Double d) {
		// Default locale symbols and HALF_EVEN rounding: 1234.567 gives "1,234.57", 1234.5 gives
		// "1,234.5", and 3.0 gives "3".
		DecimalFormat decimalFormat = new DecimalFormat("#,###.##");
		return String.valueOf(decimalFormat.format(d));
	}

	/**
	 * 格式化long数值显示，按千分位分隔，不带小数位
	 * 
	 * @param i
	 * @return String 格式化后的数值
	 */
	public static String formatLong(Long i) {
		// Example: 1234567 gives "1,234,567"; the grouping character follows the default locale.
		DecimalFormat decimalFormat = new DecimalFormat("#,###");
		return String.valueOf(decimalFormat.format(i));
	}

	/**
	 * 格式化int数值显示，按千分位分隔，不带小数位
	 * 
	 * @param i
	 * @return String 格式化后的数值
	 */
	public static String formatInt(int i) {
		DecimalFormat decimalFormat = new DecimalFormat("#,###");
		return String.valueOf(decimalFormat.format(i));
	}

	@SuppressLint("DefaultLocale")
	public static Map<String, String> beanToMap(Object obj) {
		// getDeclaredMethods lists only this class's own methods, not inherited ones. Private
		// getters and getters with parameters fail at invoke, are logged, and are skipped one by
		// one.
		Map<String, String> argMap = new HashMap<String, String>();
		Method[] methods = obj.getClass().getDeclaredMethods();
		for (Method method : methods) {
			try {
				if (!method.getName().startsWith("get")) {
					continue;
				}
				String methodName = method.getName();
				// startsWith has already matched, so indexOf returns 0 and the property name
				// starts at index 3.
				String argName = methodName.substring(methodName.indexOf("get") + 3);

				if (!"IDValue".equals(argName)) {
					// Only the first character is lowered: getUserName gives "userName". "IDValue"
					// is kept as is so it does not become "iDValue".
					argName = argName.toLowerCase().charAt(0) + argName.substring(1);
				}

				Object argObj = method.invoke(obj, new Object[]{});
				if (argObj != null) {
					// Null results are skipped by the check above, so only non-null values reach
					// the map.
					String argValue = argObj == null ? "" : argObj.toString();
					argMap.put(argName, argValue);
				}
			} catch (Exception e) {
				SdkLog.errorWithThrowable(e.getLocalizedMessage(), e);
			}
		}

		return argMap;
	}

	/**
	 * 生成字母和数字的随机字符串
	 * 
	 * @param length
	 * @return
	 */
	public static String randomString(Integer length) {
		// Each position is an uppercase letter (65 is 'A') or a digit with equal odds, e.g. length
		// 3 could give "K7Q". A null length throws on unboxing.
		String bosVal = "";
		Random rnd = new Random();
		for (int i = 0; i < length; i++) {
			if (rnd.nextBoolean()) {
				bosVal += (char) (65 + rnd.nextInt(26));
			} else {
				bosVal += String.valueOf(rnd.nextInt(10));
			}
		}
		return bosVal;
	}

	@SuppressLint("DefaultLocale")
	public static Object populateFromMap(Object target, Map<String, String> paramMap) {
		// Uses the same setter-to-key rule as beanToMap. A key missing from the map passes null,
		// which fails for primitive parameters; that failure is logged and the remaining setters
		// still run.
		Method[] methods = target.getClass().getDeclaredMethods();
		for (Method method : methods) {
			try {
				if (!method.getName().startsWith("set")) {
					continue;
				}
				String methodName = method.getName();
				String argName = methodName.substring(methodName.indexOf("set") + 3);

				if (!"IDValue".equals(argName)) {
					argName = argName.toLowerCase().charAt(0) + argName.substring(1);
				}

				method.invoke(target, new Object[]{paramMap.get(argName)});
			} catch (Exception e) {
				SdkLog.errorWithThrowable(e.getLocalizedMessage(), e);
			}
		}
		return target;
	}

	@SuppressLint("DefaultLocale")
	public static String buildRequestXml(Object obj, String sign) {
		// Puts the getters' values under a "request" root and appends a "sign" element.
		return buildXml(obj, "request", sign, XML_NODE_NAME_FORMAT_LOWER_CASE_ONE_CHARACTER);
	}

	@SuppressLint("DefaultLocale")
	public static String toXmlRequest(Object obj) {
		return buildXml(obj, "request", null, XML_NODE_NAME_FORMAT_LOWER_CASE_ONE_CHARACTER);
	}

	// Format "0" lowers the first letter of every name, IDValue included; "1" keeps IDValue as is.
	// Any other value leaves names exactly as derived from the getter.
	private static final String XML_NODE_NAME_FORMAT_UPPER_CASE = "0";
	private static final String XML_NODE_NAME_FORMAT_LOWER_CASE_ONE_CHARACTER = "1";

	@SuppressLint("DefaultLocale")
	public static String buildXml(Object obj, String xmlRootNodeName, String sign, String nodeNameFormat) {
		// Element order follows getDeclaredMethods, which has no guaranteed order, so the XML can
		// order child elements differently from run to run.
		Method[] methods = obj.getClass().getDeclaredMethods();
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();

		try {
			serializer.setOutput(writer);
			// Writes a UTF-8 declaration with standalone="yes" before the root element.
			serializer.startDocument("UTF-8", true);
			serializer.startTag(null, xmlRootNodeName);

			for (Method method : methods) {
				if (!method.getName().startsWith("get")) {
					continue;
				}

				String methodName = method.getName();
				String attrName = methodName.substring(methodName.indexOf("get") + 3);

				if (XML_NODE_NAME_FORMAT_UPPER_CASE.equals(nodeNameFormat)) {
					attrName = attrName.toLowerCase().charAt(0) + attrName.substring(1);
				} else if (XML_NODE_NAME_FORMAT_LOWER_CASE_ONE_CHARACTER.equals(nodeNameFormat)) {
					if (!"IDValue".equals(attrName)) {
						attrName = attrName.toLowerCase().charAt(0) + attrName.substring(1);
					}
				}

				// A getter that throws here aborts the whole document; the catch-all below turns
				// that into a null result.
				Object attrObj = method.invoke(obj, new Object[]{});
				if (attrObj == null) {
					continue;
				}
				serializer.startTag(null, attrName);
				serializer.text(attrObj.toString());
				serializer.endTag(null, attrName);
			}

			// 签名由 buildRequestXml 填入
			if (sign != null) {
				serializer.startTag(null, "sign");
				serializer.text(sign);
				serializer.endTag(null, "sign");
			}
			serializer.endTag(null, xmlRootNodeName);
			serializer.endDocument();

			String xml = writer.toString();
			writer.flush();
			return xml;
		} catch (IllegalArgumentException e) {
			SdkLog.errorWithThrowable(e.getLocalizedMessage(), e);
		} catch (IllegalStateException e) {
			SdkLog.errorWithThrowable(e.getLocalizedMessage(), e);
		} catch (IOException e) {
			SdkLog.errorWithThrowable(e.getLocalizedMessage(), e);
		} catch (Exception e) {
			SdkLog.errorWithThrowable(e.getLocalizedMessage(), e);
		} finally {
			try {
				writer.close();
			} catch (IOException e) {
				SdkLog.errorWithThrowable(e.getLocalizedMessage(), e);
			}
		}

		// Reached only after an exception; callers get null, not partial XML.
		return null;
	}

	// Flattens one level: each child element's text goes under its tag name, and a later tag with
	// the same name overwrites an earlier one. A child that holds elements makes nextText throw,
	// and sneakyThrow rethrows that exception unchanged.
	public static Map<String, String> parseXmlToMap(String xmlString) throws XmlPullParserException, IOException {
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser parser = factory.newPullParser();

			// 设置 xml 数据
			parser.setInput(new StringReader(xmlString));

			Map<String, String> map = new HashMap<String, String>();

			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
					case XmlPullParser.START_DOCUMENT:
						break;
					case XmlPullParser.START_TAG:
						String tag = parser.getName();
						// 跳过 request,response 根节点
						if ("response".equalsIgnoreCase(tag) || "request".equalsIgnoreCase(tag)) {
							// The parser has already been advanced here, so continue skips the
							// next() at the bottom of the loop.
							eventType = parser.next();
							continue;
						} else {
							String value = parser.nextText();
							// After nextText the parser sits on the matching end tag, so getName
							// still returns this element's name.
							map.put(parser.getName(), value);
							break;
						}
					case XmlPullParser.END_TAG:
						break;
				}

				eventType = parser.next();
			}

			SdkLog.debug(String.valueOf(map.size()));

			return map;
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	// Keys are sorted in natural String order and nothing is URL-encoded. Example: {b=2, a=1}
	// gives "a=1&b=2"; an empty map gives "", and a null value appears as "null".
	public static String buildQueryString(Map<String, String> params) {
		List<String> queryList = new ArrayList<String>(params.keySet());
		Collections.sort(queryList);

		String query = "";

		for (int i = 0; i < queryList.size(); i++) {
			String paramName = queryList.get(i);
			String paramValue = params.get(paramName);
			if (i == (queryList.size() - 1)) {
				query += paramName + "=" + paramValue;
			} else {
				query += paramName + "=" + paramValue + "&";
			}
		}

		return query;
	}

	@SuppressLint("DefaultLocale")
	private static String buildSignSource(Map<String, String> params, String secret) {
		// Same sorted join as buildQueryString, but the secret is appended directly to the last
		// value: {a=1, b=2} with "s" gives "a=1&b=2s". An empty map gives "" with no secret at
		// all.
		List<String> queryList = new ArrayList<String>(params.keySet());
		Collections.sort(queryList);

		String query = "";

		for (int i = 0; i < queryList.size(); i++) {
			String paramName = queryList.get(i);
			String paramValue = params.get(paramName);
			if (i == (queryList.size() - 1)) {
				query += paramName + "=" + paramValue + secret;
			} else {
				query += paramName + "=" + paramValue + "&";
			}
		}

		return query;
	}

	// Gives 32 lowercase hex characters for the MD5 of the UTF-8 bytes.
	public static String md5Hex(String originString) {
		byte[] bytes;
		try {
			bytes = MessageDigest.getInstance("MD5").digest(originString.getBytes("UTF-8"));
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException("Huh, MD5 should be supported?", e);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException("Huh, UTF-8 should be supported?", e);
		}

		// Reserves two characters per byte.
		StringBuilder hex = new StringBuilder(bytes.length << 1);
		for (int i = 0; i < bytes.length; i++) {
			// Pads bytes below 0x10, so 0x0a becomes "0a" and not "a"; without it the output would
			// be shorter than 32 characters.
			if ((bytes[i] & 0xff) < 0x10) {
				hex.append("0");
			}

			hex.append(Integer.toHexString(bytes[i] & 0xff));
		}
		return hex.toString();
	}

	// filterParams first drops empty values and the sign and digestAlg keys, so a map that already
	// carries its signature yields the same digest it did before signing.
	public static String signParams(Map<String, String> params, String userSecret) {
		Map<String, String> filteredParams = filterParams(params);
		String source = buildSignSource(filteredParams, userSecret);
		return md5Hex(source);
	}

	public static boolean verifySign(Map<String, String> params, String secret) {
		// 参照 signParams
		Map<String, String> filteredParams = filterParams(params);
		String source = buildSignSource(filteredParams, secret);
		String sign = params.get("sign");
		// A missing or empty sign fails at once. The comparison below is case-sensitive against
		// md5Hex's lowercase output.
		if (TextUtils.isEmpty(sign))
			return false;
		if (sign.equals(md5Hex(source))) {
			return true;
		} else {
			return false;
		}
	}

	private static final String KEY_DIGEST_ALG = "digestAlg";
	private static final String KEY_SIGN = "sign";

	// Builds a new map and leaves the origin unchanged. A null or empty origin gives an empty map,
	// and key matching for sign and digestAlg ignores case.
	private static Map<String, String> filterParams(Map<String, String> origin) {
		Map<String, String> params = new HashMap<String, String>();
		if (origin != null && origin.size() > 0) {
			for (String key : origin.keySet()) {
				String value = origin.get(key);
				if (value != null && !"".equals(value)) {
					if (!KEY_SIGN.equalsIgnoreCase(key) && !KEY_DIGEST_ALG.equalsIgnoreCase(key)) {
						params.put(key, value);
					}
				}
			}
		}
		return params;
	}

	// Works only on uppercase hex; any other character gives indexOf's -1, which becomes 0xFF as a
	// byte. aesDecryptHex uppercases its input first for this reason.
	private final static byte parseHexValue(char c) {
		return (byte) "0123456789ABCDEF".indexOf(c);
	}

	// The key is the raw bytes of key.getBytes() in the platform charset, so init only succeeds
	// for 16, 24 or 32-byte keys. Output is two lowercase hex characters per ciphertext byte.
	public static String aesEncryptToHex(byte[] bytes, String key) {
		try {
			Key skeySpec = buildAesKey(key.getBytes());

			// Instantiate the cipher
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");

			cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
			byte[] encrypted = cipher.doFinal(bytes);
			// 然后将加密后的byte数组转成16进制
			String hexedStr = "";
			for (int i = 0; i < encrypted.length; i++) {
				String hex = Integer.toHexString(encrypted[i] & 0xFF);
				if (hex.length() == 1) {
					hex = '0' + hex;
				}
				hexedStr += hex;
			}
			return hexedStr;
		} catch (Throwable t) {
			// sneakyThrow rethrows the original exception, checked ones included, without wrapping
			// it.
			throw sneakyThrow(t);
		}
	}

	private static Key buildAesKey(byte[] rawKeyValue) {
		return new SecretKeySpec(rawKeyValue, "AES");
	}

	// Example: "0aff" is uppercased to "0AFF" and becomes bytes 0x0A and 0xFF. With an odd length
	// the last character is ignored, and null or empty input leaves encryptedBytes null.
	public static String aesDecryptHex(String hexedString, String key) {
		try {
			byte[] bytes = key.getBytes();
			byte[] encryptedBytes = null;
			if (hexedString != null && !"".equals(hexedString)) {
				hexedString = hexedString.toUpperCase();
				int len = hexedString.length() / 2;
				char[] hexChars = hexedString.toCharArray();
				encryptedBytes = new byte[len];
				for (int i = 0; i < len; i++) {
					int pos = i * 2;
					// The first character is the high nibble and the second the low nibble, e.g.
					// 'A','5' gives 0xA0 | 0x05.
					encryptedBytes[i] = (byte) (parseHexValue(hexChars[pos]) << 4 | parseHexValue(hexChars[pos + 1]));
				}
			}
			Key skeySpec = buildAesKey(bytes);
			// Instantiate the cipher
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, skeySpec);
			byte[] decryptedBytes = cipher.doFinal(encryptedBytes);
			return new String(decryptedBytes);
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	// The IV is a zero-filled array of the cipher's block size, 16 bytes for AES, and
	// aesCbcDecrypt builds the same IV, so the pair round-trips without storing one. Returns
	// Base64 text, or null after any failure.
	public static String aesCbcEncrypt(String source, String key) {
		String result = null;
		try {
			SecretKeySpec skeySpec = new SecretKeySpec(key.getBytes(), "AES");
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");// 使用CBC模式，需要一个向量iv
			byte[] iv = new byte[cipher.getBlockSize()];
			IvParameterSpec ivParams = new IvParameterSpec(iv);
			cipher.init(Cipher.ENCRYPT_MODE, skeySpec, ivParams);
			byte[] encrypted = cipher.doFinal(source.getBytes("UTF-8"));
			result = Base64Util.encodeBytes(encrypted);
		} catch (Exception e) {
			SdkLog.errorWithThrowable(e.getLocalizedMessage(), e);
		}
		return result;
	}

	// Returns null on bad Base64, a wrong key, or bad padding; callers such as getEncryptedConfig
	// rely on that null.
	public static String aesCbcDecrypt(String source, String key) {
		String result = null;
		try {
			byte[] encrypted = Base64Util.decodeBytes(source);
			SecretKeySpec skeySpec = new SecretKeySpec(key.getBytes(), "AES");
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");// 使用CBC模式，需要一个向量iv
			byte[] iv = new byte[cipher.getBlockSize()];
			IvParameterSpec ivParams = new IvParameterSpec(iv);
			cipher.init(Cipher.DECRYPT_MODE, skeySpec, ivParams);
			byte[] original = cipher.doFinal(encrypted);
			result = new String(original, "UTF-8");
		} catch (Exception e) {
			SdkLog.errorWithThrowable(e.getLocalizedMessage(), e);
		}
		return result;
	}

	// Looks in R's styleable inner class first and falls back to loading R$styleable directly. An
	// empty array is treated as not found, and a non-array field makes the cast throw, which is
	// swallowed.
	private static int[] getStyleableArray(String arrayName) {

		int[] attrArray = null;
		try {
			int[] result = (int[]) getRStaticField(arrayName, "styleable");
			if (result != null && result.length != 0) {
				attrArray = result;
			}
		} catch (Exception e) {
		}

		if (attrArray == null || attrArray.length == 0) {
			attrArray = getStyleableFieldArray(arrayName);
		}

		return attrArray;
	}

	// -1 is the not-found sentinel. When getRStaticField returns null, the Integer unboxing throws
	// and the catch moves on to the fallback, which returns 0 for a missing name, so 0 is both a
	// valid index and "absent".
	private static int getStyleableId(String resId) {

		int res = -1;
		try {
			res = (Integer) getRStaticField(resId, "styleable");
		} catch (Exception e) {
		}

		if (res == -1) {
			res = getStaticIntField(resId, rStyleableClassName);
		}

		return res;
	}

	// Linear scan of public fields; null when the class or the field is missing.
	private static int[] getStyleableFieldArray(String resName) {
		int[] styleableAttrArray = null;
		try {
			Class<?> classType = Class.forName(rStyleableClassName);
			Field[] fields = classType.getFields();

			for (Field f : fields) {
				if (f.getName().equals(resName)) {
					styleableAttrArray = (int[]) f.get(null);
					break;
				}
			}

		} catch (Exception e) {
		}

		return styleableAttrArray;
	}

	// 0 for a missing class, a missing field or a failed read.
	private static int getStaticIntField(String fieldName, String className) {
		int result;
		try {
			Class<?> classType = Class.forName(className);
			Field[] fields = classType.getFields();
			result = 0;

			for (Field f : fields) {
				if (f.getName().equals(fieldName)) {
					result = (Integer) f.get(null);
					break;
				}
			}
		} catch (Exception e) {
			result = 0;
		}

		return result;
	}

	/** 如果尚未初始化当前环境，则进行初始化操作 */
	private static void initRIfNeeded(Context context) {
		// If no context has ever been given, packageName stays null and initRClassName builds
		// "null.R", which checkRClass then logs as missing.
		if (appContext == null && context != null) {
			appContext = context.getApplicationContext();
			packageName = context.getPackageName();
		}

		if (rClassName == null || "".equals(rClassName)) {
			initRClassName(packageName);
		} else {
			// Once the name is set, every call reloads the class with Class.forName only to
			// re-check that it exists.
			checkRClass();
		}
	}

	/** 检查R文件 */
	private static void checkRClass() {

		// Nothing to check until a name is set; a missing class is only logged, never thrown.
		if (rClassName == null || "".equals(rClassName)) {
			return;
		}

		try {
			Class.forName(rClassName);
		} catch (ClassNotFoundException e) {
			SdkLog.errorWithThrowable("找不到相应的R文件，请检查确认", e);
		}

	}

	/**
	 * 读取R文件中指定内部类的静态字段值
	 * 
	 * @param propertyName
	 *            字段名
	 * @param className
	 *            R的内部类名
	 */
	private static Object getRStaticField(String propertyName, String className) {
		// getClasses returns R's public nested classes, matched by simple name such as
		// "styleable". Returns the boxed field value, or null when not found or on error.
		try {
			Class<?>[] Rclasses = Class.forName(rClassName).getClasses();

			for (Class<?> Rclass : Rclasses) {
				if (Rclass.getSimpleName().equals(className)) {
					for (Field field : Rclass.getFields()) {
						if (field.getName().equals(propertyName)) {
							return field.get(null);
						}
					}
				}
			}
		} catch (ClassNotFoundException e) {
			SdkLog.errorWithThrowable("找不到系统R文件，请检查R文件路径, error R File: " + rClassName, e);
		} catch (Exception e) {
			SdkLog.errorWithThrowable(e.getLocalizedMessage(), e);
		}

		return null;
	}

	/**
	 * 是否为4位字母或数字的验证码
	 * 
	 * @param message
	 * @return
	 */
	public static boolean isValidCode(String message) {
		if (message != null) {
			// matches() covers the whole string: "ab12" passes, while "ab1" and "ab123" fail.
			return message.matches("[A-Za-z0-9]{4}");
		}
		return false;
	}

	/**
	 * 生成一组随机的数字字符串
	 * 
	 * @param maxLength
	 * @return
	 */
	public static String randomDigits(int maxLength) {
		// Produces exactly maxLength digits, and zero or a negative length gives "".
		StringBuffer sb = new StringBuffer();
		String str = "0123456789";
		Random r = new Random();
		for (int i = 0; i < maxLength; i++) {
			int num = r.nextInt(str.length());
			sb.append(str.charAt(num));
		}
		return sb.toString();
	}

	/**
	 * 通过wlan0来获取。
	 * 
	 * @return
	 */
	public static String getWlanMac() {

		// Builds "AA:BB:…" in uppercase, then drops the trailing colon. A null or empty hardware
		// address throws inside the try and gives null, and the two fixed addresses compared below
		// are also reported as null.
		String macSerial = null;
		try {
			NetworkInterface nif = NetworkInterface.getByName("wlan0");
			if (nif != null) {
				byte[] macBytes = nif.getHardwareAddress();
				StringBuilder builder = new StringBuilder();
				for (byte b : macBytes) {
					builder.append(String.format("%02X:", b));
				}

				String macStr = builder.substring(0, builder.length() - 1);

				if (macStr != null && (macStr.equals("02:00:00:00:00:00") || macStr.equals("00:00:00:00:00:00"))) {
					macSerial = null;
				} else {
					macSerial = macStr;
				}
			}
		} catch (Exception e) {
			SdkLog.warnWithThrowable(e.getLocalizedMessage(), e);
		}
		return macSerial;
	}

	public static String readWlanAddress() {
		String str = "";
		String macSerial = null;
		try {
			// Runs cat in a child process and keeps only the first line, trimmed; no output or an
			// IOException gives null.
			Process pp = Runtime.getRuntime().exec("cat /sys/class/net/wlan0/address ");
			InputStreamReader ir = new InputStreamReader(pp.getInputStream());
			LineNumberReader input = new LineNumberReader(ir);

			while (str != null) {
				str = input.readLine();
				if (str != null) {
					macSerial = str.trim();// 去空格
					break;
				}
			}
		} catch (IOException ex) {
			SdkLog.errorWithThrowable(ex.getLocalizedMessage(), ex);
		}
		return macSerial;
	}

	/**
	 * 获取本机第一个非回环的IPv4地址
	 * 
	 * @return 地址，没有时为null
	 */
	public static String getLocalIpAddress() {
		// Returns the first non-loopback address, in enumeration order, whose text has no colon.
		// IPv6 text always contains one and IPv4 text never does.
		try {
			for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress address : Collections.list(nif.getInetAddresses())) {
					if (!address.isLoopbackAddress()) {
						String hostAddress = address.getHostAddress();
						// 不含冒号的为IPv4地址
						if (hostAddress.indexOf(':') < 0) {
							return hostAddress;
						}
					}
				}
			}
		} catch (Exception e) {
			SdkLog.warnWithThrowable(e.getLocalizedMessage(), e);
		}
		return null;
	}

	// method of generating UUID
	public static String getDeviceUuid() {
		// Every + here is string concatenation, because the left operand is already a String: "35"
		// followed by 13 single digits, one per Build field length mod 10, giving 15 characters. A
		// BOARD of 7 characters contributes "7".
		String m_szDevIDShort = "35" +
			Build.BOARD.length() % 10 + Build.BRAND.length() % 10 + Build.CPU_ABI.length()
			% 10 + Build.DEVICE.length() % 10 + Build.DISPLAY.length() % 10 + Build.HOST.length() % 10 + Build.ID
			.length() % 10 + Build.MANUFACTURER.length() % 10 + Build.MODEL.length() % 10
			+ Build.PRODUCT.length() % 10 + Build.TAGS.length() % 10 + Build.TYPE.length() % 10
			+ Build.USER.length() % 10;
		String serial = null;
		try {
			serial = android.os.Build.class.getField("SERIAL").get(null).toString();
			// The two int hashCodes are widened to the UUID's high and low longs. The same build
			// strings and serial therefore always give the same UUID.
			return new UUID(m_szDevIDShort.hashCode(), serial.hashCode()).toString();
		} catch (Exception exception) {
			// When SERIAL cannot be read, the literal replaces it, so such devices differ only by
			// the Build-length digits.
			serial = "serial";
			return new UUID(m_szDevIDShort.hashCode(), serial.hashCode()).toString();
		}
	}

	/**
	 * byte数组转16进制
	 * 
	 * @param bytes
	 * @return 16进制字符串
	 */
	public static String bytesToHex(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (int b : bytes) {
			// Masking undoes sign extension from byte to int; without it, -1 would format as
			// "ffffffff" instead of "ff". Example: {0x0a, 0xff} gives "0AFF".
			b &= 0xff;
			sb.append(String.format("%02x", b));
		}
		return sb.toString().toUpperCase();
	}

	public static byte[] hexStringToBytes(String hexString) {
		byte[] src = hexString.getBytes();
		byte[] result = new byte[src.length / 2];
		for (int i = 0; i < result.length; i++) {
			// Byte.decode accepts either case, e.g. "A5" gives 0xA0 | 0x05. A non-hex character
			// throws NumberFormatException to the caller, and a trailing odd character is ignored.
			byte src0 = Byte.decode("0x" + new String(new byte[]{src[i * 2]})).byteValue();
			byte src1 = Byte.decode("0x" + new String(new byte[]{src[i * 2 + 1]})).byteValue();

			src0 = (byte) (src0 << 4);
			result[i] = (byte) (src0 | src1);
		}
		return result;
	}

	/**
	 * 判断是否为中国移动的imsi，已知sim卡的
	 */
	public static boolean isCmccImsi(String imsi) {
		// A plain prefix test against three fixed five-digit prefixes; a null imsi throws, so
		// callers check emptiness first.
		if (imsi.startsWith("46000") || imsi.startsWith("46002") || imsi.startsWith("46007")) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * 错误提示
	 * 
	 * @param rescode
	 * @return
	 */
	public static JSONObject errorResponse(int rescode) {
		// Only the four listed codes get a message, with the code in parentheses, e.g.
		// "…(102001)". Other codes give JSON with resultCode alone, because buildResultJson omits
		// empty strings.
		String errorString = "";
		switch (rescode) {
			case 102001:
			case 102202:
			case 102203:
			case 102204:
				errorString = String.format("服务器开小差了，请稍后再试(%d)", rescode);
				break;
			default:
				break;
		}

		return buildResultJson(rescode, errorString);
	}

	/**
	 * 生成通用结果json对象
	 * 
	 * @param resultCode
	 * @param resultString
	 * @return
	 */
	public static JSONObject buildResultJson(int resultCode, String resultString) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("resultCode", resultCode);
			// resultString is left out entirely when it is null or empty, so readers must treat
			// the key as optional.
			if (!TextUtils.isEmpty(resultString)) {
				jsonObject.put("resultString", resultString);
			}
		} catch (JSONException e) {
			SdkLog.errorWithThrowable("JSONException : " + e.getLocalizedMessage(), e);
		}

		return jsonObject;
	}

	public static void broadcastEvent(Context context, String eventName, String user, int status, String eventContent) {
		try {
			// JSONObject.put with a null value drops the key, so a null user or content is simply
			// absent from the event.
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("eventType", eventName);
			jsonObject.put("resultCode", status);
			jsonObject.put("username", user);
			jsonObject.put("resultString", eventContent);

			Intent intent = new Intent();
			intent.setAction("com.cmcc.migusso.ACTION_UNIONAUTH");
			intent.putExtra("eventResult", jsonObject.toString());
			// Restricting the package means only receivers inside the sending app get this
			// broadcast.
			intent.setPackage(context.getPackageName());
			context.sendBroadcast(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 短信验证码结果
	 * 
	 * @param smsResponseBundle
	 * @return
	 */
	public static JSONObject smsCodeBundleToJson(Bundle smsResponseBundle) {
		JSONObject jsonObject = new JSONObject();

		// getInt returns 0 for a missing resultCode; optional strings are added only when
		// non-empty.
		int resultCode = smsResponseBundle.getInt("resultCode");
		String resultString = smsResponseBundle.getString("resultString");
		String smsCode = smsResponseBundle.getString("smsCode");
		try {
			jsonObject.put("resultCode", resultCode);
			if (!TextUtils.isEmpty(resultString)) {
				jsonObject.put("resultString", resultString);
			}
			if (!TextUtils.isEmpty(smsCode)) {
				jsonObject.put("smsCode", smsCode);
			}
		} catch (JSONException e) {
			SdkLog.errorWithThrowable("JSONException : " + e.getLocalizedMessage(), e);
		}

		return jsonObject;
	}

	/**
	 * 短信验证码结果
	 * 
	 * @param smsResponseBundle
	 * @return
	 */
	public static JSONObject smsCodeResultToJson(Bundle smsResponseBundle) {
		// Builds the same JSON, from the same keys and with the same rules, as
		// smsCodeBundleToJson.
		JSONObject jsonObject = new JSONObject();

		int resultCode = smsResponseBundle.getInt("resultCode");
		String resultString = smsResponseBundle.getString("resultString");
		String smsCode = smsResponseBundle.getString("smsCode");
		try {
			jsonObject.put("resultCode", resultCode);
			if (!TextUtils.isEmpty(resultString)) {
				jsonObject.put("resultString", resultString);
			}
			if (!TextUtils.isEmpty(smsCode)) {
				jsonObject.put("smsCode", smsCode);
			}
		} catch (JSONException e) {
			SdkLog.errorWithThrowable("JSONException : " + e.getLocalizedMessage(), e);
		}

		return jsonObject;
	}

	/**
	 * 设备信息结果
	 * 
	 * @param deviceResponseBundle
	 * @return
	 */
	public static JSONObject deviceBundleToJson(Bundle deviceResponseBundle) {
		JSONObject jsonObject = new JSONObject();

		try {
			// resultCode is the fixed 102000 rather than read from the bundle; null strings drop
			// their keys.
			jsonObject.put("resultCode", 102000);
			jsonObject.put("deviceid", deviceResponseBundle.getString("deviceid"));
			jsonObject.put("deviceidtype", deviceResponseBundle.getString("deviceidtype"));
			jsonObject.put("customerid", deviceResponseBundle.getString("customerid"));
		} catch (JSONException e) {
			SdkLog.errorWithThrowable("JSONException : " + e.getLocalizedMessage(), e);
		}

		return jsonObject;
	}

	/**
	 * 会话信息结果
	 * 
	 * @param sessionResponseBundle
	 * @return
	 */
	public static JSONObject sessionBundleToJson(Bundle sessionResponseBundle) {
		JSONObject jsonObject = new JSONObject();

		int resultCode = sessionResponseBundle.getInt("resultCode");
		String resultString = sessionResponseBundle.getString("resultString");
		String sessionid = sessionResponseBundle.getString("sessionid");
		String url = sessionResponseBundle.getString("url");
		String msisdn = sessionResponseBundle.getString("msisdn");

		try {
			jsonObject.put("resultCode", resultCode);
			if (!TextUtils.isEmpty(resultString)) {
				jsonObject.put("resultString", resultString);
			}
			// sessionid and url are added only as a pair, both or neither.
			if (!TextUtils.isEmpty(sessionid) && !TextUtils.isEmpty(url)) {
				jsonObject.put("sessionid", sessionid);
				jsonObject.put("url", url);
			}
			if (!TextUtils.isEmpty(msisdn)) { // 手机号码
				jsonObject.put("msisdn", msisdn);
			}
		} catch (JSONException e) {
			SdkLog.errorWithThrowable("JSONException : " + e.getLocalizedMessage(), e);
		}

		return jsonObject;
	}

	public static JSONObject avatarBundleToJson(Bundle avatarBundle) {
		JSONObject jsonObject = new JSONObject();

		try {
			// Fixed resultCode as in deviceBundleToJson; a missing avatar leaves just resultCode.
			jsonObject.put("resultCode", 102000);
			jsonObject.put("avatar", avatarBundle.getString("avatar"));

		} catch (JSONException e) {
			SdkLog.errorWithThrowable("JSONException : " + e.getLocalizedMessage(), e);
		}

		return jsonObject;
	}

	public static JSONObject profileBundleToJson(Bundle profileBundle) {
		JSONObject jsonObject = new JSONObject();

		try {
			// Each missing profile string is dropped from the JSON rather than stored as null.
			jsonObject.put("resultCode", 102000);
			jsonObject.put("avatar", profileBundle.getString("avatar"));
			jsonObject.put("nickname", profileBundle.getString("nickname"));
			jsonObject.put("msisdn", profileBundle.getString("msisdn"));
			jsonObject.put("email", profileBundle.getString("email"));
			jsonObject.put("implicit", profileBundle.getString("implicit"));
		} catch (JSONException e) {
			SdkLog.errorWithThrowable("JSONException : " + e.getLocalizedMessage(), e);
		}

		return jsonObject;
	}

	public static JSONObject authResultToJson(Bundle authResultBundle) {
		// Result fields other than password are put even when null, which just omits those keys.
		String resultString = authResultBundle.getString("resultString");

		// 只记录键名，避免令牌和密码写入日志
		SdkLog.info("In AuthnResult, accountRisk = " + authResultBundle.keySet());

		JSONObject jsonObject = new JSONObject();
		String passid = authResultBundle.getString("passid");
		String token = authResultBundle.getString("token");
		String username = authResultBundle.getString("username");
		String implicit = authResultBundle.getString("implicit");

		try {
			jsonObject.put("resultCode", 102000);
			jsonObject.put("passid", passid);
			jsonObject.put("token", token);
			jsonObject.put("username", username);
			jsonObject.put("implicit", implicit);
			jsonObject.put("resultString", resultString);

			String password = authResultBundle.getString("password");

			// password is added only when non-empty; the log line after it prints key names, not
			// values.
			if (!TextUtils.isEmpty(password)) {
				jsonObject.put("password", password);
			}
			SdkLog.info("json keys = " + jsonObject.names());
		} catch (JSONException e) {
			SdkLog.errorWithThrowable("JSONException : " + e.getLocalizedMessage(), e);
		}

		return jsonObject;
	}

	public static JSONObject bindResultToJson(Bundle bindResultBundle) {
		JSONObject jsonObject = new JSONObject();

		// Unlike authResultToJson, resultCode comes from the bundle, with 0 when it is missing.
		int resultCode = bindResultBundle.getInt("resultCode");
		String resultString = bindResultBundle.getString("resultString");
		String bindAccount = bindResultBundle.getString("bindAccount");

		try {
			jsonObject.put("resultCode", resultCode);
			if (!TextUtils.isEmpty(resultString)) {
				jsonObject.put("resultString", resultString);
			}
			if (!TextUtils.isEmpty(bindAccount)) {
				jsonObject.put("bindAccount", bindAccount);
			}
		} catch (JSONException e) {
			SdkLog.errorWithThrowable("JSONException : " + e.getLocalizedMessage(), e);
		}

		return jsonObject;
	}

	public static JSONObject resultStringBundleToJson(Bundle bundle) {
		JSONObject jsonObject = new JSONObject();

		try {
			// Fixed resultCode; resultString is copied even when null, which omits it.
			jsonObject.put("resultCode", 102000);
			jsonObject.put("resultString", bundle.getString("resultString"));
		} catch (JSONException e) {
			SdkLog.errorWithThrowable("JSONException : " + e.getLocalizedMessage(), e);
		}

		return jsonObject;
	}

	public static JSONObject userListToJson(Bundle bundle) {
		JSONObject jsonObject = new JSONObject();
		try {
			// bundle.get passes the raw stored objects through unchanged, whatever their types.
			jsonObject.put("resultCode", bundle.get("resultCode"));
			jsonObject.put("userlist", bundle.get("userlist"));
		} catch (JSONException e) {
			SdkLog.errorWithThrowable("JSONException : " + e.getLocalizedMessage(), e);
		}

		return jsonObject;
	}

	/**
	 * 短信验证码结果，带是否邮箱账号
	 * 
	 * @param bundle
	 * @return
	 */
	public static JSONObject smsResultToJson(Bundle bundle) {
		JSONObject jsonObject = new JSONObject();

		// isEmailAccount is read as a String and added only when non-empty, like the other
		// optional fields.
		int resCode = bundle.getInt("resultCode");
		String resString = bundle.getString("resultString");
		String smsCode = bundle.getString("smsCode");
		String isEmail = bundle.getString("isEmailAccount");
		try {
			jsonObject.put("resultCode", resCode);
			if (!TextUtils.isEmpty(resString)) {
				jsonObject.put("resultString", resString);
			}
			if (!TextUtils.isEmpty(smsCode)) {
				jsonObject.put("smsCode", smsCode);
			}
			if (!TextUtils.isEmpty(isEmail)) {
				jsonObject.put("isEmailAccount", isEmail);
			}
		} catch (JSONException e) {
			SdkLog.errorWithThrowable("JSONException : " + e.getLocalizedMessage(), e);
		}
		return jsonObject;
	}

	public static void setAccountType(Context context, int type) {
		// Sets the memory cache before persisting, so it holds the new type even though apply()
		// writes asynchronously.
		accountType = type;

		SharedPreferences params = context.getSharedPreferences("params", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = params.edit();
		editor.putInt("accountType", type);

		editor.apply();
	}

	public static int getAccountType(Context context) {
		// A missing entry reads as 1. A stored 0 keeps the cache at zero, so preferences are
		// re-read on every call.
		if (accountType == 0) {
			SharedPreferences params = context.getSharedPreferences("params", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = params.edit();
			accountType = params.getInt("accountType", 1);
		}
		return accountType;
	}

	public static void setAccountName(Context context, String AppSecret) {
		// The cache is set before encrypting, so it holds the new name even if storing fails. The
		// hex ciphertext goes under "accountName" in "params".
		accountName = AppSecret;

		SharedPreferences params = context.getSharedPreferences("params", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = params.edit();

		try {
			editor.putString("accountName",
				SsoUtils.aesEncryptToHex(AppSecret.getBytes("UTF-8"), KeyProvider.getKeyPart1()));
		} catch (Exception e) {
			SdkLog.errorWithThrowable(e.getLocalizedMessage(), e);
		}

		editor.apply();
	}

	public static String getAccountName(Context context) {
		// Decrypts only while the cache is null. A failure, including an empty stored string,
		// leaves it null so the next call retries.
		if (accountName == null) {
			SharedPreferences params = context.getSharedPreferences("params", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = params.edit();
			try {
				accountName = new String(SsoUtils.aesDecryptHex(params.getString("accountName", ""),
					KeyProvider.getKeyPart1()));
			} catch (Exception e) {
				SdkLog.errorWithThrowable(e.getLocalizedMessage(), e);
			}
		}
		return accountName;
	}

	public static void setUrlHost(Context context, String host) {
		// Same pattern as setAccountName: the public static is set first, then the ECB hex form is
		// stored under "urlhost".
		urlHost = host;

		SharedPreferences params = context.getSharedPreferences("params", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = params.edit();
		try {
			editor.putString("urlhost",
				SsoUtils.aesEncryptToHex(host.getBytes("UTF-8"), KeyProvider.getKeyPart1()));
		} catch (UnsupportedEncodingException e) {
			SdkLog.errorWithThrowable(e.getLocalizedMessage(), e);
		} catch (Exception e) {
			SdkLog.errorWithThrowable(e.getLocalizedMessage(), e);
		}

		editor.apply();
	}

	public static String getUrlHost(Context context) {
		// Reloads while the cache is null or empty; a failed decrypt leaves it as it was.
		if (TextUtils.isEmpty(urlHost)) {
			SharedPreferences params = context.getSharedPreferences("params", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = params.edit();
			try {
				urlHost = new String(SsoUtils.aesDecryptHex(params.getString("urlhost", ""), KeyProvider.getKeyPart1()));
			} catch (Exception e) {
				SdkLog.errorWithThrowable(e.getLocalizedMessage(), e);
			}
		}
		return urlHost;
	}

	public static String getDeviceId(Context context) {
		// Three outcomes: the device ID; null when it is missing or all zeros; or "" when the call
		// throws before returning.
		String imei = "";
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			imei = tm.getDeviceId();
			if (imei != null) {
				if (imei.equals("000000000000000")) {
					imei = null;
				}
			}
		} catch (Exception e) {
			SdkLog.warn("Exception " + e.getClass().getName() + "throwed.Permission READ_PHONE_STATE maybe not Granted");
		}

		return imei;
	}

	public static String getSubscriberId(Context context) {
		// Same three outcomes as getDeviceId, but for the subscriber ID.
		String imsi = "";
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			imsi = tm.getSubscriberId();

			if (imsi != null) {
				if (imsi.equals("000000000000000")) {
					imsi = null;
				}
			}
		} catch (Exception e) {
			SdkLog.warn("Exception " + e.getClass().getName() + "throwed.Permission READ_PHONE_STATE maybe not Granted");
		}

		return imsi;
	}

	public static String getAndroidId(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public static byte[] getPackageSignature(Context context, String packageName) {
		try {
			// Returns only the first signer's bytes; an unknown package or an empty signature
			// array gives null after logging.
			PackageInfo pkgInfo = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
			Signature[] signatures = pkgInfo.signatures;
			return signatures[0].toByteArray();
		} catch (Exception e) {
			SdkLog.errorWithThrowable(e.getLocalizedMessage(), e);
			return null;
		}
	}

	public static String getImsi(Context context) {
		// The literal stands in for a null or empty ID and for a SecurityException. Other
		// exceptions are not caught here.
		String imsi = "nosimcard";

		try {
			TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			imsi = telephonyManager.getSubscriberId();
			if (TextUtils.isEmpty(imsi)) {
				imsi = "nosimcard";
			}
		} catch (SecurityException e) {
			SdkLog.warn("Permission READ_PHONE_STATE is not Granted");
		}

		return imsi;
	}

	/**
	 * 是否为中国移动的sim卡
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isChinaMobileSim(Context context) {
		// True only when the subscriber ID is non-empty and passes isCmccImsi; a missing
		// permission gives false.
		boolean isChinaMobile = false;
		try {
			TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String imsi = telephonyManager.getSubscriberId();
			SdkLog.info("imsi : " + imsi);
			if (!TextUtils.isEmpty(imsi) && isCmccImsi(imsi))
				isChinaMobile = true;
		} catch (SecurityException e) {
			SdkLog.warn("Permission READ_PHONE_STATE is not Granted");
		}

		return isChinaMobile;
	}

	/**
	 * 网络是否可用
	 * 
	 * @param context
	 * @return boolean
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
			.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		// Checks only that an active network exists and reports itself available.
		if (networkInfo != null && networkInfo.isAvailable()) {
			return true;
		} else {
			SdkLog.info("network is inavailabe");
			return false;
		}
	}

	public static boolean isWeChatInstalled(Context context) {
		PackageInfo packageInfo = null;
		try {
			// A package that is not installed throws NameNotFoundException, which is logged at
			// error level and yields false.
			packageInfo = context.getPackageManager().getPackageInfo("com.tencent.mm", 0);
		} catch (PackageManager.NameNotFoundException e) {
			SdkLog.errorWithThrowable(e.getLocalizedMessage(), e);
		}
		if (packageInfo != null) {
			return true;
		} else {
			return false;
		}
	}

	public static boolean isRapidClick() {
		// lastClickTime is one static shared by every caller and changes only on an accepted
		// click, so repeated taps cannot extend the window. Example: accepted at 0, rejected at
		// 500, accepted at 1200. A gap of zero or less, such as a clock moved back, is accepted.
		long current = System.currentTimeMillis();
		long timeD = current - lastClickTime;
		if (0 < timeD && timeD < 1000) {
			return true;
		}
		lastClickTime = current;
		return false;
	}

	public static Drawable loadDensityDrawable(Context ctx, String picName) {

		int targetDpi = ctx.getResources().getDisplayMetrics().densityDpi;
		// The name always gets the same density suffix, whatever the screen's density; a missing
		// asset gives null.
		String targetName = picName + "_xxxhdpi.png";

		BitmapDrawable resultDrawable = null;
		try {
			Bitmap bitmap = BitmapFactory.decodeStream(ctx.getAssets().open(targetName));
			resultDrawable = new BitmapDrawable(bitmap);
		} catch (Exception e) {
			SdkLog.errorWithThrowable(e.getLocalizedMessage(), e);
		}
		return resultDrawable;
	}

	public static JSONObject getLocationJson(Context ctx) {
		// Prefers GPS over the network provider among the enabled ones. No usable provider returns
		// null; a missing permission or no fix returns an empty object; an exception returns
		// whatever was built so far.
		JSONObject object = new JSONObject();
		try {
			LocationManager locationManager = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
			List<String> providers = locationManager.getProviders(true);
			SdkLog.debug("location provider = " + providers.toString());
			String provider = null;
			if (providers.contains(LocationManager.GPS_PROVIDER)) {
				provider = LocationManager.GPS_PROVIDER;
			} else if (providers.contains(LocationManager.NETWORK_PROVIDER)) {
				provider = LocationManager.NETWORK_PROVIDER;
			}
			SdkLog.debug("use provider : " + provider);
			if (!StringUtils.isEmpty(provider)) {
				int checkPermission = ctx.getPackageManager().checkPermission(
					Manifest.permission.ACCESS_FINE_LOCATION, ctx.getPackageName());
				if (checkPermission == PackageManager.PERMISSION_GRANTED) {
					SdkLog.debug("============application has location permission======");
					Location location = locationManager.getLastKnownLocation(provider);
					if (location == null) {
						SdkLog.debug(" GPSTracker location ");
						GpsTracker gpsTracker = new GpsTracker(ctx);
						// Used only when there is no last known location; GpsTracker supplies the
						// location field read here.
						location = gpsTracker.location;

					}

					if (location != null) {
						object.put("latitude", location.getLatitude());
						object.put("longitude", location.getLongitude());
					}
				}
			} else {
				object = null;
			}
		} catch (Exception e) {
			SdkLog.warnWithThrowable(e.getLocalizedMessage(), e);
		}
		return object;
	}

	// Re-enables the charge button, then shows the three balances with thousands grouping, e.g.
	// 12345 as "12,345". A null curGold throws on unboxing.
	@Override
	public final void onBalance(Long maxGold, Long curGold, Long fitGold, String userId) {
		ChargeMiguMoneyActivity.getChargeButton(activity).setEnabled(true);
		// 当首次进入时记录此时的账户余额

		if (isFirstFromPayToCharge(ChargeMiguMoneyActivity.getContext(activity))) {
			Context context = ChargeMiguMoneyActivity.getContext(activity);
			long initPayMigu = curGold;
			SharedPreferences.Editor editor = context.getSharedPreferences("params", Context.MODE_PRIVATE).edit();
			editor.putLong("initPayMigu", initPayMigu);
			editor.apply();
		}

		ChargeMiguMoneyActivity.getTotalView(activity).setText(formatLong(maxGold));
		ChargeMiguMoneyActivity.getUsableView(activity).setText(formatLong(curGold));
		ChargeMiguMoneyActivity.getExpiringView(activity).setText(formatLong(fitGold));

	}

	@Override
	public final void onFailure() {
	}

    // Adding 0.5 before the int cast rounds positive results to the nearest pixel: 10 dp at
    // density 2.75 gives 27.5 + 0.5, so 28.
    public static int dipToPx(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5F);
    }

    // Erasure turns the cast to T into a no-op, so any Throwable, checked or not, is thrown
    // without being declared. The RuntimeException return type lets callers write "throw
    // sneakyThrow(t)" so the compiler sees that path end; the method never returns.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
