/*
 * Static helpers that read telephony and connectivity state on Android. They find subscriber ids
 * per SIM slot through reflection on hidden telephony services, trying sources in a fixed order.
 * They also sort the SIM by the prefix of its id, sort the active network by substring matches on
 * its type name and extra info, map subtypes to 2G/3G/4G labels, read device ids, and turn mobile
 * data on or off. Results are kept in static fields shared by all callers, and a static
 * initializer builds the mobile and WLAN type tables when the class loads.
 * NetworkConnectivityListener turns connectivity broadcasts into callbacks on registered handlers.
 */
package elmero.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.lang.reflect.Field;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import elmero.internal.util.ArrayUtils;
import elmero.util.cypher.CryptSharedPreferences;

public class NetworkManager {
	/**
	 * Lowercase markers searched for as substrings of a NetworkInfo's type name and extra info by
	 * the is...Network(NetworkInfo) checks; getAPNName returns the three CM* names themselves.
	 */
	public static final String APN_NAME_CMMM = "cmmm";
	public static final String APN_NAME_CMNET = "cmnet";
	public static final String APN_NAME_CMWAP = "cmwap";
	public static final String APN_NAME_UNNET = "uninet";
	public static final String APN_NAME_UNWAP = "uniwap";
	public static final int LOGIN_TYPE_HIDE = 1;
	public static final int LOGIN_TYPE_SHOW = 2;
	public static final int MSG_NETONCHANGED = 1;
	/**
	 * Values returned by getCurrentNetworkClass, which returns 0 for a WLAN connection as well as
	 * for no connection or an unlisted subtype.
	 */
	public static final int NETWORK_CLASS_NONE = 0;
	public static final int NETWORK_CLASS_WLAN = 0;
	public static final int NETWORK_CLASS_2_G = 17;
	public static final int NETWORK_CLASS_3_G = 18;
	public static final int NETWORK_CLASS_4_G = 19;
	public static final int NETWORK_CLASS_GPRS = 16;
	public static final String AUTHOR_NETWORK = "0";
	public static final String UNAUTHOR_NETWORK = "3";
	public static final String TAG = "NetworkManager";

	public static final String NO_DEVICE_IMEI = "000000000000000";
	public static final String NO_SIM_IMSI = "";

	public static boolean isAirplaneModeEnabled(Context context)
	{
		// Reads Settings.System.AIRPLANE_MODE_ON with 0 as the default when unset; only the exact
		// value 1 counts as enabled.
		int mode = SystemSettingUtil.getInt(context.getContentResolver(),
				Settings.System.AIRPLANE_MODE_ON, 0);
		AspLog.v(TAG, "isAirplaneModeEnabled:mode = " + mode);
		return mode == 1;
	}

	/**
	 * Codes returned by getCurrentNetworkType and getCurrentNetworkTypeWithoutSimCheck.
	 */
	public static final int APN_TYPE_GPRS = 16;
	public static final int APN_TYPE_CMMM = 17;
	public static final int APN_TYPE_CMNET = 18;
	public static final int APN_TYPE_CMWAP = 19;

	public static final int APN_TYPE_WIFI = 4;
	public static final int APN_TYPE_WIFI_UNAUTHOR = 5;
	public static final int APN_TYPE_UNKNOW = 6;
	/**
	 * Cache for isDualMode: once dualModeChecked is set, later calls return dualModeSupported
	 * without probing again.
	 */
	private static boolean dualModeChecked = false;
	private static boolean dualModeSupported = false;

	/**
	 * Detects a dual-SIM device by probing telephony services and vendor-specific APIs.
	 * The result is cached after the first check.
	 */
	public static boolean isDualMode() {
		if (dualModeChecked) {
			return dualModeSupported;
		}
		// First probe, done by reflecting on the hidden ServiceManager.getService: a primary phone
		// service plus a second one registered as phone2, or else as phone_msim.
		Object phone = ReflectHelper.callStaticMethod("android.os.ServiceManager",
				"getService", new Class[] { String.class },
				new Object[] {"phone"});
		Object phone2 = ReflectHelper.callStaticMethod(
				"android.os.ServiceManager", "getService",
				new Class[] { String.class }, new Object[] {"phone2"});

		if (phone2 == null) {
			phone2 = ReflectHelper.callStaticMethod(
					"android.os.ServiceManager", "getService",
					new Class[] { String.class },
					new Object[] { "phone_msim" });
		}
		// Finding both services settles the answer as true.
		dualModeSupported = (phone != null) && (phone2 != null);
		if (dualModeSupported) {
			dualModeChecked = true;
			return dualModeSupported;
		}

		// Second probe repeats the pair test with the subscriber-info services. This block always
		// sets the checked flag, so a false result from here on is cached too.
		if (!dualModeChecked) {
			Object iphone1 = null;
			Object iphone2 = null;
			iphone1 = ReflectHelper.callStaticMethod(
					"android.os.ServiceManager", "getService",
					new Class[] { String.class },
					new Object[] {"iphonesubinfo"});

			iphone2 = ReflectHelper.callStaticMethod(
					"android.os.ServiceManager", "getService",
					new Class[] { String.class }, new Object[] { "iphonesubinfo2" });

			if (iphone2 == null) {
				iphone2 = ReflectHelper.callStaticMethod(
						"android.os.ServiceManager", "getService",
						new Class[] { String.class }, new Object[] {
								"iphonesubinfo_msim" });

			}
			dualModeSupported = (iphone1 != null) && (iphone2 != null);
			dualModeChecked = true;
			if (dualModeSupported) {
				return dualModeSupported;
			}
		}
		
		// Last probe, run only when the primary phone service exists: finding any one of three
		// method signatures by reflection marks the device as dual-SIM. The result is cached
		// either way.
		if (!dualModeSupported && (phone != null) ) {
			dualModeSupported = ReflectHelper.methodSupported(
					"android.telephony.TelephonyManager", "getSubscriberIdExt",
					new Class[] { int.class });
			if (!dualModeSupported) {
				dualModeSupported = ReflectHelper.methodSupported(
						"com.android.internal.telephony.IPhoneSubInfo",
						"getSubscriberIdForSubscriber", new Class[] { long.class });
			}
			if (!dualModeSupported) {
				dualModeSupported = ReflectHelper.methodSupported(
						"android.telephony.SubscriptionManager",
						"getDefaultDataPhoneId", null);
			}
		}
		dualModeChecked = true;

		return dualModeSupported;
	}

	/**
	 * Maps the gsm.sim.state system property to the numbering of TelephonyManager's SIM_STATE_*
	 * constants: ABSENT 1, PIN_REQUIRED 2, PUK_REQUIRED 3, NETWORK_LOCKED 4, READY 5. Any other
	 * string, or null when the property can't be read, gives 0.
	 */
	public static int getFirstSimCardState()
	{
		String id = (String) ReflectHelper.callStaticMethod(
				"android.os.SystemProperties", "get",
				new Class[] { String.class }, new Object[] { "gsm.sim.state" });
		if ("ABSENT".equals(id)) {
			return 1;
		}else if ("PIN_REQUIRED".equals(id)){
			return 2;
		}else if ("PUK_REQUIRED".equals(id)) {
			return 3;
		}else if ("NETWORK_LOCKED".equals(id)){
			return 4;
		}else if ("READY".equals(id)) {
			return 5;
		}else {
			return 0;
		}
	}

	/**
	 * Same mapping as getFirstSimCardState, read from gsm.sim.state_2.
	 */
	public static int getSecondSimCardState()
	{
		String id = (String) ReflectHelper.callStaticMethod(
				"android.os.SystemProperties", "get",
				new Class[] { String.class },
				new Object[] { "gsm.sim.state_2" });
		if ("ABSENT".equals(id)) {
			return 1;
		}else if ("PIN_REQUIRED".equals(id)) {
			return 2;
		}else if ("PUK_REQUIRED".equals(id)) {
			return 3;
		}else if ("NETWORK_LOCKED".equals(id)) {
			return 4;
		}else if ("READY".equals(id)) {
			return 5;
		}else {
			return 0;
		}
	}

	/**
	 * Resolves one slot's subscriber id through a chain of reflective sources, stopping at the
	 * first non-empty answer. It may return null when the last fallback yields nothing.
	 */
	public static String getSubscriberId(boolean secondSIMCard) {
		String result;
		while (true) {
			while (true) {
				// The SubscriptionManager slot lookup comes first; a non-empty id from it is
				// returned at once.
				result = getDuelDefaultSubscriberIdNew(secondSIMCard);
				if ((result == null) || (result.length() <= 0)) {
					break;
				}
				return result;
			}
			String service;
			// The numbered service name follows the slot: slot one uses iphonesubinfo1 and slot
			// two uses iphonesubinfo2.
			if (secondSIMCard) {
				service = "iphonesubinfo2";
			} else {
				service = "iphonesubinfo1";
			}
			Object iphonesubinfo = ReflectHelper.callStaticMethod(
					"android.os.ServiceManager", "getService",
					new Class[] { String.class }, new Object[] { service });
			// For slot one, a missing service, or a service whose stub gives no id, falls back to
			// the unnumbered iphonesubinfo service.
			if (!secondSIMCard && (
					(iphonesubinfo == null)
					|| ((iphonesubinfo != null) && Utils.isEmpty(getSubscriberIdFromStub(iphonesubinfo)))) ) {
				iphonesubinfo = ReflectHelper.callStaticMethod(
						"android.os.ServiceManager", "getService",
						new Class[] { String.class },
						new Object[] { "iphonesubinfo" });
			}
			// Either slot then tries the _msim service name if no service has been found yet.
			if (iphonesubinfo == null)
			{
				try {
					iphonesubinfo = ReflectHelper.callStaticMethod(
							"android.os.ServiceManager", "getService",
							new Class[] { String.class },
							new Object[] { "iphonesubinfo_msim" });
				}catch (Exception e){
					e.printStackTrace();
				}
			}

			// Slot two with no service asks the unnumbered service's stub for getSubscriberIdExt,
			// then getSubscriberIdForSubscriber. If both give nothing, or the stub is null,
			// secondSIMCard becomes false and the loop restarts, so a second-slot query can return
			// slot one's id. Because the flag is then false, this branch can't be reached again,
			// and the loop runs at most twice.
			if ((iphonesubinfo == null) && secondSIMCard) {

				iphonesubinfo = ReflectHelper.callStaticMethod(
						"android.os.ServiceManager", "getService",
						new Class[] { String.class },
						new Object[] { "iphonesubinfo" });
				AspLog.v(TAG, "getSubscriberIdfromServiceHTC=" + iphonesubinfo);
				Object iphone = ReflectHelper.callStaticMethod(
						"com.android.internal.telephony.IPhoneSubInfo$Stub",
						"asInterface", new Class[] { IBinder.class }, new Object[] { iphonesubinfo });
				if (iphone != null) {
					if (!secondSIMCard)
						result = (String) ReflectHelper.callMethod(iphone,
								"getSubscriberId", null, null);
					else {
						result = (String) ReflectHelper.callMethod(iphone,
								"getSubscriberIdExt",
								new Class[] { int.class },
								new Object[] { Integer.valueOf(5) });
					}
					if (result == null) {
						result = (String) ReflectHelper.callMethod(iphone,
								"getSubscriberIdForSubscriber",
								new Class[] { long.class },
								new Object[] { Integer.valueOf(5) });
					}
					if ((result == null) || (result.length() == 0)) {
						secondSIMCard = false;
						continue;
					}
					if (AspLog.isPrintLog)
						AspLog.w(TAG, "getSubscriberId=" + result + ",secondSIMCard=" + secondSIMCard + " HTC");
					return result;
				}
				secondSIMCard = false;
				continue;
			}

			// Slot one with no service at all gives an empty string.
			if ((iphonesubinfo == null) && !secondSIMCard) {
				result = "";
				break;
			}
			// Otherwise the id comes from the stub, with MSimTelephonyManager as the fallback.
			// That fallback can return null, which is then the method's result.
			result = getSubscriberIdFromStub(iphonesubinfo);
			if (result == null || TextUtils.isEmpty(result)) {
				result = getDuelDefaultSubscriberId(secondSIMCard);
			}
			if (AspLog.isPrintLog) {
				AspLog.w(TAG, "getSubscriberId=" + result + ",secondSIMCard=" + secondSIMCard);
			}
			break;
		}
		return result;
	}

	/**
	 * Wraps the binder with IPhoneSubInfo.Stub.asInterface and tries getSubscriberId, then
	 * getSubscriberIdExt if that is null or empty. It returns "" only when the wrap fails;
	 * otherwise the result can still be null.
	 */
	private static String getSubscriberIdFromStub(Object phone)
	{
		Object asInterface = ReflectHelper.callStaticMethod(
				"com.android.internal.telephony.IPhoneSubInfo$Stub",
				"asInterface", new Class[] { IBinder.class },
				new Object[] { phone });
		if (asInterface != null) {
			String subId = (String) ReflectHelper.callMethod(asInterface,
					"getSubscriberId", null, null);
			if ((subId == null) || subId.equals(""))
				subId = (String) ReflectHelper.callMethod(asInterface,
						"getSubscriberIdExt",
						new Class[] { int.class },
						new Object[] { Integer.valueOf(5) });
			return subId;
		}
		return "";
	}

	/**
	 * Cached id for getSubscriberId(Context); a null or empty value makes the next call query
	 * again.
	 */
	private static String subscriberId = null;

	/**
	 * Returns the data or default slot's subscriber id on a dual-SIM device, or TelephonyManager's
	 * id on a single-SIM one. It never returns null.
	 */
	public static String getSubscriberId(Context context) {
		if (TextUtils.isEmpty(subscriberId))
			try {
				if (isDualMode()) {
					// The property maps in reverse: "2" selects slot index 0 and "1" selects slot
					// index 1.
					String defaultCard = Utils.getSystemProperty("gsm.gsm.dataservice", "");
					int defaultCardIndex = -1;
					if ((defaultCard != null) && (defaultCard.equals("2")))
					{
						if (AspLog.isPrintLog)
							AspLog.i(TAG, "三星双卡第一个槽位");
						defaultCardIndex = 0;
					} else if ((defaultCard != null)
							&& (defaultCard.equals("1"))) {
						if (AspLog.isPrintLog)
							AspLog.i(TAG, "三星双卡第二个槽位");
						defaultCardIndex = 1;
					} else {
						// Without the property, the platform's preferred or default index is used;
						// if that is -1, the slot whose id passes isChinaMobileNet is used.
						defaultCardIndex = getDefaultPhoneCardIndex();
						if (defaultCardIndex == -1) {
							defaultCardIndex = getChinaMobileCardIndex();
						}
					}
					// With no slot chosen, slot one's id is kept whenever it is non-null, even if
					// empty; slot two is asked only when slot one gives null.
					if (defaultCardIndex == -1) {
						subscriberId = getSubscriberId(false);
						if (subscriberId != null) {
							if (AspLog.isPrintLog) {
								AspLog.i(TAG, "双卡subscriberid1=" + subscriberId);
							}
						} else {
							subscriberId = getSubscriberId(true);
							if (subscriberId != null) {
								if (AspLog.isPrintLog)
									AspLog.i(TAG, "双卡subscriberid2=" + subscriberId);
							}
							else
								subscriberId = "";
						}
					} else
					{
						// An empty id from the chosen slot falls back to TelephonyManager's
						// default subscriber id.
						subscriberId = getSubscriberId(defaultCardIndex == 1);
						if (Utils.isEmpty(subscriberId)) {
							subscriberId = ((TelephonyManager) context
									.getSystemService(Context.TELEPHONY_SERVICE))
									.getSubscriberId();
							if (Utils.isEmpty(subscriberId))
								subscriberId = "";
						}

					}

				}
				else {
					subscriberId = ((TelephonyManager) context
							.getSystemService(Context.TELEPHONY_SERVICE)).getSubscriberId();
					if (AspLog.isPrintLog) {
						AspLog.i(TAG, "单卡subscripberid=" + subscriberId);
					}
					if (Utils.isEmpty(subscriberId)) {
						subscriberId = "";
					}
				}
			} catch (Exception e)
			{
				// An exception resets the cache to null, which the check below turns into "", so
				// the next call queries again.
				AspLog.e(TAG, "getSubscriberId fail,reason=" + e);
				subscriberId = null;
			}
		if (subscriberId == null) {
			subscriberId = "";
		}
		return subscriberId;
	}

	/**
	 * Tries three sources in order and keeps -1 until one answers. When a reflective call yields
	 * null, unboxing it throws NullPointerException; the catch treats this like an unsupported
	 * API.
	 */
	private static int getDefaultPhoneCardIndex() {
		int index = -1;
		try {
			Object msimTelephonyManager = ReflectHelper.callStaticMethod(
					"android.telephony.MSimTelephonyManager",
					"getDefault", null, null);

			index = ((Integer) ReflectHelper.callMethod(
					msimTelephonyManager,
					"getPreferredVoiceSubscription", null, null))
					.intValue();
		} catch (Exception e) {
			AspLog.e(TAG, "getDefaultPhoneCardIndex fail,reason1=" + e);
		}
		if (index == -1) {
			try {
				index = ((Integer) ReflectHelper.callStaticMethod(
						"android.telephony.SubscriptionManager",
						"getDefaultDataPhoneId", null, null)).intValue();
			} catch (Exception e) {
				AspLog.e(TAG, "getDefaultPhoneCardIndex fail,reason=" + e);
			}
		}

		if (index == -1) {
			// Last resort: it compares the data service state of subscription 0 with that of
			// subscription 5. If slot 0 reports 1 and the other reports 0, index 1 is picked; the
			// mirror case picks index 0. Any other pair leaves -1.
			int ss0 = getDataServiceStateForSub(0);
			int ss1 = getDataServiceStateForSub(5);
			if ((ss0 == 1) && (ss1 == 0)) {
				index = 1;
			}
			if ((ss0 == 0) && (ss1 == 1))
				index = 0;
		}
		return index;
	}

	/**
	 * Returns -1 when TelephonyManager.getDefault or getDataServiceState(long) can't be reached or
	 * gives no Integer.
	 */
	private static int getDataServiceStateForSub(int subId) {
		int dataState = -1;
		try {
			Object telephonyManager = ReflectHelper.callStaticMethod(
					"android.telephony.TelephonyManager",
					"getDefault", null, null);

			dataState = ((Integer) ReflectHelper.callMethod(
					telephonyManager, "getDataServiceState",
					new Class[] { long.class },
					new Object[] { Integer.valueOf(subId) }))
					.intValue();
		} catch (Exception e) {
			AspLog.e(TAG, "getDefaultPhoneCardIndexSS fail, reasion=" + e);
		}
		return dataState;
	}

	/**
	 * Asks MSimTelephonyManager.getSubscriberId for slot 0 or 1; any exception, including a
	 * missing class, gives null.
	 */
	private static String getDuelDefaultSubscriberId(boolean secondSIMCard) {
		String sub;
		AspLog.v(TAG, "getDuelDefaultSubscriberId=" + secondSIMCard);
		try {
			Object msim = ReflectHelper.callStaticMethod(
					"android.telephony.MSimTelephonyManager",
					"getDefault", null, null);

			if (secondSIMCard)
				sub = (String) ReflectHelper.callMethod(msim,
						"getSubscriberId", new Class[] { int.class },
						new Object[] { Integer.valueOf(1) });
			else {
				sub = (String) ReflectHelper.callMethod(msim,
						"getSubscriberId", new Class[] { int.class },
						new Object[] { Integer.valueOf(0) });
			}
		} catch (Exception e) {
			AspLog.e(TAG, "getDuelDefaultSubscriberId fail,reason=" + e);
			sub = null;
		}
		return sub;
	}


	/**
	 * Converts the slot to subscription ids with SubscriptionManager.getSubId. It accepts either a
	 * long[] or an int[] and passes the first element to TelephonyManager.getSubscriberId, using
	 * the matching parameter type. An empty array throws ArrayIndexOutOfBoundsException, which the
	 * catch turns into null; any other return type also gives null.
	 */
	public static String getDuelDefaultSubscriberIdNew(boolean secondSIMCard) {
		String sub = null;
		try {
			Object manager = ReflectHelper.callStaticMethod("android.telephony.TelephonyManager",
					"getDefault", null, null);
			int subId = 0;
			if (secondSIMCard) {
				subId = 1;
			} else {
				subId = 0;
			}
			Object obj = ReflectHelper.callStaticMethod(
					"android.telephony.SubscriptionManager",
					"getSubId", new Class[]{int.class},
					new Object[]{subId});
			if (obj instanceof long[]) {
				long[] ids = (long[]) obj;
				return (String) ReflectHelper.callMethod(
						manager,
						"getSubscriberId",
						new Class[]{Long.TYPE},
						new Object[]{Long.valueOf(ids[0])});
			}
			if (obj instanceof int[]) {
				int[] ids = (int[]) obj;
				return (String) ReflectHelper.callMethod(
						manager,
						"getSubscriberId",
						new Class[]{Integer.TYPE},
						new Object[]{Integer.valueOf(ids[0])});
			}
		} catch (Exception e) {
			AspLog.e(TAG, "getDuelDefaultSubscriberIdNew fail,reason" + e);
		}
		return sub;
	}

	/**
	 * Returns 0 when imsi is slot one's id, 1 when it is slot two's id, and 2 when it matches
	 * neither. On a single-SIM device it returns 0 unless imsi is empty.
	 */
	public static int getImsiIndex(String imsi)
	{
		int index = 0;
		if (isDualMode()) {
			String sub = getSubscriberId(false);
			if (AspLog.isPrintLog) {
				AspLog.w(TAG, "getImsiIndex1 imsi=" + imsi + ",sub=" + sub);
			}
			if ((sub != null) && (sub.equals(imsi))) {
				index = 0;
			} else {
				sub = getSubscriberId(true);
				if (AspLog.isPrintLog) {
					AspLog.w(TAG, "getImsiIndex2 imsi=" + imsi + ",sub=" + sub);
				}
				index = (sub != null) && (sub.equals(imsi)) ? 1 : 2;
			}
		} else {
			if (AspLog.isPrintLog) {
				AspLog.w(TAG, "getImsiIndex3 imsi=" + imsi);
			}
			// imsi must be non-null on this path, because equals is called on it.
			if (imsi.equals(""))
				index = 2;
		}
		return index;
	}

	/**
	 * Checks slot two first, so when both SIMs pass isChinaMobileNet, slot two's full id wins. It
	 * returns "" when neither passes.
	 */
	public static String getChinaMobileSubscriberId() {
		String chinaMobileImsi = null;
		String sub = getSubscriberId(true);
		if (isChinaMobileNet(sub)) {
			chinaMobileImsi = sub;
		}else {
			sub = getSubscriberId(false);
			if (isChinaMobileNet(sub)) {
				chinaMobileImsi = sub;
			}
		}
		if (chinaMobileImsi == null) {
			chinaMobileImsi = "";
		}
		if (AspLog.isPrintLog) {
			AspLog.v(TAG, "getChinaMobileSubscriberId imsi=" + chinaMobileImsi);
		}
		return chinaMobileImsi;
	}

	/**
	 * Returns the index of the first slot whose id passes isChinaMobileNet, checking slot one
	 * before slot two, or -1.
	 */
	public static int getChinaMobileCardIndex() {
		String iccOperator = getSubscriberId(false);
		if (isChinaMobileNet(iccOperator)) {
			return 0;
		}

		iccOperator = getSubscriberId(true);
		if (isChinaMobileNet(iccOperator)) {
			return 1;
		}
		return -1;
	}

	/**
	 * Returns at most the first five characters of the slot's subscriber id, for example
	 * "12345678901" gives "12345" and "123" stays "123"; a null id gives "".
	 */
	public static String getICCOperator(boolean twoCard) {
		String sub = getSubscriberId(twoCard);
		if (sub == null) {
			return "";
		}

		int scopeSize = 5;

		if (scopeSize > sub.length()) {
			scopeSize = sub.length();
		}
		sub = sub.substring(0, scopeSize);
		return sub;
	}


	public static String getNetworkOperator(Context context){

		TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		String NetworkOperator = tm.getNetworkOperator();
		if (AspLog.isPrintLog){
			AspLog.v(TAG, "getNetworkOperator: " + NetworkOperator);
		}
		return NetworkOperator;

	}

	private static String lastIccOperator = null;

	/**
	 * On dual-SIM devices it uses slot two's prefix unless that fails isChinaMobileNet, and then
	 * slot one's prefix whatever it is; otherwise it uses getSimOperator. Any exception gives
	 * null.
	 */
	public static String getICCOperator(Context context) {
		try{
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			String sub =null;
			if (isDualMode()) {
				sub = getICCOperator(true);
				if (!isChinaMobileNet(sub)) {
					sub = getICCOperator(false);
				}
			} else {
				sub = tm.getSimOperator();
			}
			if (AspLog.isPrintLog){
				// lastIccOperator only limits logging to changes of value; it has no effect on the
				// result.
				if (sub != null && !sub.equals(lastIccOperator)){
					AspLog.v(TAG, "getICCOperator: " + sub);
				}
			}
			lastIccOperator = sub;
			return sub;
		}catch (Exception e){
			AspLog.e(TAG, "getICCOperator fail,reason=" + e);
		}
		return null;
	}

	/**
	 * Needs at least five characters even though only the first three are compared, so "46012"
	 * gives true and "4601" gives false.
	 */
	public static boolean isChinaOperators(Context context, String iccOperator) {

		String contryCode = "";
		if ((iccOperator != null) && (iccOperator.length() > 4)) {
			contryCode = iccOperator.substring(0, 3);
		}
		return contryCode.equals("460");
	}

	public static boolean isUnicomNet(Context context) {

		String iccOperator = getICCOperator(context);
		return isUnicomNet(context, iccOperator);
	}

	/**
	 * Splits the code into a three-character country part and the next two characters. For example
	 * "46006xxx" gives "460" and "06", so the result is true; a null or short code leaves both
	 * parts empty and gives false.
	 */
	public static boolean isUnicomNet(Context context, String iccOperator) {

		String contryCode = "";
		String providerCode = "";
		if ((iccOperator != null) && (iccOperator.length() > 4)) {
			contryCode = iccOperator.substring(0, 3);
			providerCode = iccOperator.substring(3, 5);
		}
		return (contryCode.equals("460") && ((providerCode.equals("01") || (providerCode.equals("06")))));
	}

	public static boolean isCTCcomNet(Context context) {

		String iccOperator = getICCOperator(context);
		return isCTCcomNet(context, iccOperator);
	}

	/**
	 * Same split as isUnicomNet, accepting provider codes 03 and 05.
	 */
	public static boolean isCTCcomNet(Context context, String iccOperator) {

		String contryCode = "";
		String providerCode = "";
		if ((iccOperator != null) && (iccOperator.length() > 4)) {
			contryCode = iccOperator.substring(0, 3);
			providerCode = iccOperator.substring(3, 5);
		}
		return (contryCode.equals("460") && ((providerCode.equals("03") || (providerCode.equals("05")))));
	}

	/**
	 * The dual-SIM branch passes a full subscriber id rather than a five-character prefix; the
	 * string check reads only the first five characters, so both forms work.
	 */
	public static boolean isChinaMobileNet(Context context) {
		if (isDualMode()) {
			String iccOperator = getChinaMobileSubscriberId();
			return isChinaMobileNet(iccOperator);
		}
		String iccOperator = getICCOperator(context);
		return isChinaMobileNet(iccOperator);
	}

	/**
	 * Same split, accepting provider codes 00, 02 and 07; for example "46007" is accepted and
	 * "46001" is not.
	 */
	public static boolean isChinaMobileNet(String iccOperator) {

		String contryCode = "";
		String providerCode = "";
		if ((iccOperator != null) && (iccOperator.length() > 4)) {
			contryCode = iccOperator.substring(0, 3);
			providerCode = iccOperator.substring(3, 5);
		}
		return (contryCode.equals("460") && ((providerCode.equals("00")
				|| providerCode.equals("02") || providerCode.equals("07"))));
	}

	public static boolean isCMMMNetwork(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		return isCMMMNetwork(context, info);
	}

	/**
	 * The context-aware variants of the CMMM, CMWAP and CMNET checks answer false whenever the SIM
	 * fails isChinaMobileNet, whatever the APN is called.
	 */
	public static boolean isCMMMNetwork(Context context, NetworkInfo info) {
		if ((info != null) && isChinaMobileNet(context))
			return isCMMMNetwork(info);
		return false;
	}

	/**
	 * Null names become "" and both sides are lowercased, so an extra info of "CMMM" or
	 * "cmmm.example" matches the lowercase marker.
	 */
	public static boolean isCMMMNetwork(NetworkInfo info) {
		if (info == null) {
			return false;
		}
		String apnName = info.getTypeName();
		String proxyHost = info.getExtraInfo();
		if (apnName == null) {
			apnName = "";
		}
		if (proxyHost == null) {
			proxyHost = "";
		}
		apnName = apnName.toLowerCase();
		proxyHost = proxyHost.toLowerCase();
		return	apnName.contains(APN_NAME_CMMM) || proxyHost.contains(APN_NAME_CMMM);
	}

	public static boolean isCMWAPNetwork(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		return isCMWAPNetwork(context, info);
	}


	public static boolean isCMWAPNetwork(Context context, NetworkInfo info) {
		if ((info != null) && isChinaMobileNet(context))
			return isCMWAPNetwork(info);
		return false;
	}

	public static boolean isCMWAPNetwork(NetworkInfo info) {
		if (info == null) {
			return false;
		}
		String apnName = info.getTypeName();
		String proxyHost = info.getExtraInfo();
		if (apnName == null) {
			apnName = "";
		}
		if (proxyHost == null) {
			proxyHost = "";
		}
		apnName = apnName.toLowerCase();
		proxyHost = proxyHost.toLowerCase();
		return apnName.contains(APN_NAME_CMWAP)
				|| proxyHost.contains(APN_NAME_CMWAP);
	}

	public static boolean isUNIWAPNetwork(NetworkInfo info) {
		if (info == null) {
			return false;
		}
		String apnName = info.getTypeName();
		String proxyHost = info.getExtraInfo();
		if (apnName == null) {
			apnName = "";
		}
		if (proxyHost == null) {
			proxyHost = "";
		}
		apnName = apnName.toLowerCase();
		proxyHost = proxyHost.toLowerCase();
		return apnName.contains(APN_NAME_UNWAP)
				|| proxyHost.contains(APN_NAME_UNWAP);
	}

	public static boolean isUNINETNetwork(NetworkInfo info) {
		if (info == null) {
			return false;
		}
		String apnName = info.getTypeName();
		String proxyHost = info.getExtraInfo();
		if (apnName == null) {
			apnName = "";
		}
		if (proxyHost == null) {
			proxyHost = "";
		}
		apnName = apnName.toLowerCase();
		proxyHost = proxyHost.toLowerCase();
		return apnName.contains(APN_NAME_UNNET)
				|| proxyHost.contains(APN_NAME_UNNET);
	}

	public static boolean isOtherWAPNetwork(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		return isOtherWAPNetwork(context, info);
	}

	/**
	 * The reverse gate: only SIMs that fail isChinaMobileNet are checked.
	 */
	public static boolean isOtherWAPNetwork(Context context, NetworkInfo info) {
		if ((info != null) && !isChinaMobileNet(context))
			return isOtherWAPNetwork(info);
		return false;
	}

	/**
	 * Any "wap" substring matches, which also covers names containing cmwap or uniwap.
	 */
	public static boolean isOtherWAPNetwork(NetworkInfo info) {
		if (info == null) {
			return false;
		}
		String apnName = info.getTypeName();
		String proxyHost = info.getExtraInfo();
		if (apnName == null) {
			apnName = "";
		}
		if (proxyHost == null) {
			proxyHost = "";
		}
		apnName = apnName.toLowerCase();
		proxyHost = proxyHost.toLowerCase();
		return apnName.contains("wap") || proxyHost.contains("wap");
	}

	public static boolean isCMNETNetwork(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		return isCMNETNetwork(context, info);
	}

	public static boolean isCMNETNetwork(Context context, NetworkInfo info) {
		if ((info != null) && isChinaMobileNet(context))
			return isCMNETNetwork(info);
		return false;
	}

	public static boolean isCMNETNetwork(NetworkInfo info) {
		if (info == null) {
			return false;
		}
		String apnName = info.getTypeName();
		String proxyHost = info.getExtraInfo();
		if (apnName == null) {
			apnName = "";
		}
		if (proxyHost == null) {
			proxyHost = "";
		}
		apnName = apnName.toLowerCase();
		proxyHost = proxyHost.toLowerCase();
		return apnName.contains(APN_NAME_CMNET)
				|| proxyHost.contains(APN_NAME_CMNET);
	}

	public static boolean isEmulatornetwork(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		return isEmulatornetwork(context, info);
	}

	/**
	 * True when the extra info contains "internet"; the type name isn't consulted.
	 */
	public static boolean isEmulatornetwork(Context context, NetworkInfo info) {
		if (info != null) {
			String apnName = info.getExtraInfo();
			if (apnName != null) {

				if (apnName.contains("internet")
						|| apnName.equalsIgnoreCase("internet")) {
					return true;
				}
			}
		}
		return false;
	}

	public static boolean isCMCCNetwork(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		return isCMCCNetwork(context, info);
	}

	/**
	 * Needs both a WLAN connection and an SSID from the fixed list.
	 */
	public static boolean isCMCCNetwork(Context context, NetworkInfo info) {
		return (isWLANNetwork(context, info)) && (isCMCCNetwork(getWifiSsid(context)));
	}

	/**
	 * Each name appears bare and in double quotes because WifiInfo.getSSID returns UTF-8 SSIDs
	 * wrapped in quotes; matching ignores case.
	 */
	public static boolean isCMCCNetwork(String ssidName) {
		return (ssidName != null)
				&& ((ssidName.equalsIgnoreCase("cmcc"))
				|| (ssidName.equalsIgnoreCase("\"cmcc\""))
				|| (ssidName.equalsIgnoreCase("CMCC-EDU"))
				|| (ssidName.equalsIgnoreCase("\"CMCC-EDU\""))
				|| (ssidName.equalsIgnoreCase("CMCC-WEB"))
				|| (ssidName.equalsIgnoreCase("\"CMCC-WEB\""))
				|| (ssidName.equalsIgnoreCase("CMCC-AUTO")) || (ssidName
				.equalsIgnoreCase("\"CMCC-AUTO\"")));
	}

    /**
     * Returns null when the WifiManager or its connection info is unavailable.
     */
    public static String getWifiSsid(Context context) {
		String wifiSsid = null;

		WifiManager wm = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		if (wm != null) {
			WifiInfo wi = wm.getConnectionInfo();
			if (wi != null) {
				wifiSsid = wi.getSSID();
			}
		}
		if (AspLog.isPrintLog){
			AspLog.v(TAG, "getWifiSsid: " + wifiSsid);
		}
		return wifiSsid;
	}
	/**
	 * Filled once by the static initializer; it stays null only if no TYPE_WIFI constant was
	 * collected.
	 */
	private static int[] wlanNetworkTypes = null;

	/**
	 * False while the table is null.
	 */
	public static boolean isWLANNetwork(int type) {
		return (wlanNetworkTypes != null) && ArrayUtils.contains(wlanNetworkTypes, type);
	}

	public static boolean isWLANNetwork(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		return isWLANNetwork(context, info);
	}

	public static boolean isWLANNetwork(Context context, NetworkInfo info) {
		return ((info != null) && ((info.getType() == ConnectivityManager.TYPE_WIFI) || isWLANNetwork(info.getType())));
	}

	private static int[] mobileNetworkTypes = null;

	/**
	 * Returns the static array itself, not a copy, so changing its elements changes what
	 * isMobileNetwork(int) accepts.
	 */
	public static int[] getAllMobileTypes() {
		return mobileNetworkTypes;
	}

	public static boolean isMobileNetwork(int type) {
		AspLog.v(TAG, "MOBILE_TYPES=" + mobileNetworkTypes + "network_type=" + type);
		return (mobileNetworkTypes != null) && ArrayUtils.contains(mobileNetworkTypes, type);
	}

	public static boolean isMobileNetwork(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		return isMobileNetwork(context, info);
	}

	public static boolean isMobileNetwork(Context context, NetworkInfo info) {
		// True for a table type, for TYPE_MOBILE, or for a China Mobile APN name, whatever the type.
		return (info != null)
				&& ((isMobileNetwork(info.getType()))
					|| (info.getType() == ConnectivityManager.TYPE_MOBILE)
					|| (isCMMMNetwork(info))
					|| (isCMWAPNetwork(info))
					|| (isCMNETNetwork(info)));
	}

	/**
	 * Decided by the SIM alone; the two-argument form only adds a null check on info.
	 */
	public static boolean isAuthenticNetwork(Context context) {
		return isChinaMobileNet(context);
	}

	public static boolean isAuthenticNetwork(Context context, NetworkInfo info) {
		return info != null && isChinaMobileNet(context);
	}

	/**
	 * Prefers a connected network of the preferred type, falling back to the system's active network.
	 */
	public static NetworkInfo getActiveNetworkInfo(Context context) {
		NetworkInfo activeNetworkInfo = null;
		try{
			ConnectivityManager cm = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);

			// The loop prefers a connected network whose type equals the system's preferred type;
			// if none is found, the platform's active network is used.
			int aType = cm.getNetworkPreference();
			NetworkInfo[] networkInfos = cm.getAllNetworkInfo();
			if(networkInfos != null){
				int count = networkInfos.length;
				int index = 0;
				while (index < count) {
					NetworkInfo networkInfo = networkInfos[index];
					if ((networkInfo.getType() == aType) && networkInfo.isConnected()) {
						activeNetworkInfo = networkInfo;
						break;
					}
					index++;
				}

			}
			if(activeNetworkInfo == null)
				activeNetworkInfo = cm.getActiveNetworkInfo();
			if (AspLog.isPrintLog){
				AspLog.v(TAG, "getActiveNetworkInfo: "+ activeNetworkInfo);
			}
		}catch (Exception e){
			AspLog.e(TAG, "getActiveNetworkInfo fail,reason=" + e);
			// Any exception, including a null context, gives null.
			return null;
		}
		return activeNetworkInfo;
	}

	/**
	 * True when any known network is CONNECTED, not only the active one; a null context or manager
	 * gives false.
	 */
	public static boolean isNetworkAvailable(Context context)
	{
		boolean isAvailable = false;
		if (context == null) {
			return isAvailable;
		}
		try {
			ConnectivityManager cm = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (cm == null) {
				return isAvailable;
			}
			NetworkInfo[] networkInfos = cm.getAllNetworkInfo();
			if (networkInfos != null) {
				for (int i = 0; i < networkInfos.length; i++) {
					NetworkInfo.State state = networkInfos[i].getState();
					if (NetworkInfo.State.CONNECTED == state){
						isAvailable = true;
						break;
					}
				}
			}
		} catch (Exception e) {
			AspLog.e(TAG, "isNetworkAvailable fail,reason=" + e);
			return isAvailable;
		}
		return isAvailable;
	}

	/**
	 * Returns null rather than an empty array when nothing is connected or an exception occurs.
	 */
	public static NetworkInfo[] getActiveNetworkInfos(Context context) {
		NetworkInfo[] activeInfos = null;
		try {
			ConnectivityManager cm = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			List<NetworkInfo> actives = new ArrayList();
			NetworkInfo[] allInfos = cm
					.getAllNetworkInfo();
			if (allInfos != null) {
				int count = allInfos.length;
				int index = 0;
				while (index < count) {
					NetworkInfo info = allInfos[index];
					if (info.isConnected()) {
						actives.add(info);
						if (AspLog.isPrintLog) {
							AspLog.d(TAG, "getActiveNetworkInfos: "+ info);
						}
					}
					index++;
				}
			}
			if (AspLog.isPrintLog) {
				AspLog.v(TAG, "getActiveNetworkInfos: size = "+ actives.size());
			}
			if (actives.size() == 0){
				return activeInfos;
			}else{
				activeInfos = new NetworkInfo[actives.size()];
				actives.toArray(activeInfos);
			}
		} catch (Exception e) {
			AspLog.e(TAG, "getActiveNetworkInfos fail,reason="
					+ e);
			return activeInfos;
		}
		return activeInfos;
	}

	public static boolean ensureRouteToHost(Context context, String url) {
		return false;
	}

	/**
	 * Unlike getCurrentNetworkType, it skips the SIM check, so any Wi-Fi or matching APN is
	 * reported; other networks give APN_TYPE_UNKNOW.
	 */
	public static int getCurrentNetworkTypeWithoutSimCheck(Context context) {
		int type = APN_TYPE_UNKNOW;
		NetworkInfo info = getActiveNetworkInfo(context);
		if (info != null) {
			// TYPE_WIFI wins before any APN check. Among APNs, the order CMMM, CMWAP, CMNET decides
			// when several names occur.
			if (info.getType() == ConnectivityManager.TYPE_WIFI)
				type = APN_TYPE_WIFI;
			else if (isCMMMNetwork(info))
				type = APN_TYPE_CMMM;
			else if (isCMWAPNetwork(info))
				type = APN_TYPE_CMWAP;
			else if (isCMNETNetwork(info)){
				type = APN_TYPE_CMNET;
			}
		}

		return type;
	}

	public static int getCurrentNetworkClass(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		int result = NETWORK_CLASS_NONE;
		// WLAN and a null info both skip the switch and keep NETWORK_CLASS_NONE.
		if ((info != null) && !isWLANNetwork(context, info)) {
			switch (info.getSubtype()) {
				case TelephonyManager.NETWORK_TYPE_GPRS:
					result = NETWORK_CLASS_2_G;
					break;
				case TelephonyManager.NETWORK_TYPE_EDGE:
					result = NETWORK_CLASS_2_G;
					break;
				case TelephonyManager.NETWORK_TYPE_IDEN:
					result = NETWORK_CLASS_2_G;
					break;
				case TelephonyManager.NETWORK_TYPE_CDMA:
					result = NETWORK_CLASS_2_G;
					break;
				case TelephonyManager.NETWORK_TYPE_1xRTT:
					result = NETWORK_CLASS_2_G;
					break;
				case TelephonyManager.NETWORK_TYPE_UMTS:
					result = NETWORK_CLASS_3_G;
					break;
				case TelephonyManager.NETWORK_TYPE_EVDO_0:
					result = NETWORK_CLASS_3_G;
					break;
				case TelephonyManager.NETWORK_TYPE_EVDO_A:
					result = NETWORK_CLASS_3_G;
					break;
				case TelephonyManager.NETWORK_TYPE_HSDPA:
					result = NETWORK_CLASS_3_G;
					break;
				case TelephonyManager.NETWORK_TYPE_HSUPA:
					result = NETWORK_CLASS_3_G;
					break;
				case TelephonyManager.NETWORK_TYPE_HSPA:
					result = NETWORK_CLASS_3_G;
					break;
				case TelephonyManager.NETWORK_TYPE_EVDO_B:
					result = NETWORK_CLASS_3_G;
					break;
				case TelephonyManager.NETWORK_TYPE_EHRPD:
					result = NETWORK_CLASS_3_G;
					break;
				case TelephonyManager.NETWORK_TYPE_HSPAP:
					result = NETWORK_CLASS_3_G;
					break;
				case TelephonyManager.NETWORK_TYPE_LTE:
					result = NETWORK_CLASS_4_G;
					break;
				default:
					result = NETWORK_CLASS_NONE;
			}
		}

		return result;
	}

	public static String getCurrentNetworkClassName(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		if (info == null) {
			return "none";
		}
		if (isWLANNetwork(context, info)) {
			return "WLAN";
		}

		// TD-SCDMA is recognised by subtype name before the switch, which lists no case for it.
		if ("TD-SCDMA".equalsIgnoreCase(info.getSubtypeName())) {
			return "3G";
		}
		switch (info.getSubtype()) {
		case TelephonyManager.NETWORK_TYPE_GPRS:
			return "2G";
		case TelephonyManager.NETWORK_TYPE_EDGE:
			return "2G";
		case TelephonyManager.NETWORK_TYPE_IDEN:
			return "2G";
		case TelephonyManager.NETWORK_TYPE_CDMA:
			return "2G";
		case TelephonyManager.NETWORK_TYPE_1xRTT:
			return "2G";
		case TelephonyManager.NETWORK_TYPE_UMTS:
			return "3G";
		case TelephonyManager.NETWORK_TYPE_EVDO_0:
			return "3G";
		case TelephonyManager.NETWORK_TYPE_EVDO_A:
			return "3G";
		case TelephonyManager.NETWORK_TYPE_HSDPA:
			return "3G";
		case TelephonyManager.NETWORK_TYPE_HSUPA:
			return "3G";
		case TelephonyManager.NETWORK_TYPE_HSPA:
			return "3G";
		case TelephonyManager.NETWORK_TYPE_EVDO_B:
			return "3G";
		case TelephonyManager.NETWORK_TYPE_EHRPD:
			return "3G";
		case TelephonyManager.NETWORK_TYPE_HSPAP:
			return "3G";
		case TelephonyManager.NETWORK_TYPE_LTE:
			return "4G";
		default:
			return "unknown";
		}
	}

	/**
	 * Mobile networks report the platform's subtype name, for example "LTE".
	 */
	public static String getCurrentNetworkName(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		if (info == null) {
			return "none";
		}
		if (isWLANNetwork(context, info)) {
			return "WLAN";
		}
		return info.getSubtypeName();
	}

	public static int getCurrentNetworkType(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);

		return getCurrentNetworkType(context, info);
	}

	/**
	 * A SIM that fails isChinaMobileNet gives APN_TYPE_WIFI_UNAUTHOR even on a mobile connection,
	 * because the Wi-Fi check runs only after the SIM passes. A null info gives APN_TYPE_UNKNOW.
	 */
	public static int getCurrentNetworkType(Context context, NetworkInfo info) {
		int type = APN_TYPE_UNKNOW;
		if (info != null)
			if (!isChinaMobileNet(context)){
				type = APN_TYPE_WIFI_UNAUTHOR;
			}else if (info.getType() == ConnectivityManager.TYPE_WIFI)
				type = APN_TYPE_WIFI;
			else if (isCMMMNetwork(info))
				type = APN_TYPE_CMMM;
			else if (isCMWAPNetwork(info))
				type = APN_TYPE_CMWAP;
			else if (isCMNETNetwork(info)){
				type = APN_TYPE_CMNET;
			}
		return type;
	}

	/**
	 * Returns the matched lowercase marker in the order CMMM, CMWAP, CMNET; otherwise it returns
	 * the raw extra info, which may be null.
	 */
	public static String getAPNName(NetworkInfo info) {
		if (info == null) {
			return "";
		}

		if (isCMMMNetwork(info))
			return "cmmm";
		if (isCMWAPNetwork(info))
			return "cmwap";
		if (isCMNETNetwork(info)) {
			return "cmnet";
		}
		return info.getExtraInfo();
	}

	/**
	 * Returns an uppercase label from one of two rule sets chosen by isChinaMobileNet, and "OTHER"
	 * for a null info or an unmatched APN.
	 */
	public static String getActiveAPNName(Context context, NetworkInfo info) {
		String apnName = "OTHER";
		if(info == null){
			return apnName;
		}
		if(!isChinaMobileNet(context)){
			if (info.getType() == ConnectivityManager.TYPE_WIFI){
				apnName = "WLAN";
			}else if (isUNIWAPNetwork(info)) {
				apnName = "UNWAP";
			}else if (isUNINETNetwork(info)) {
				apnName = "UNNET";
			}else{
				AspLog.i(TAG, "getActiveAPNName apnName = " + info.getExtraInfo());
			}

		}else if (info.getType() == ConnectivityManager.TYPE_WIFI){
			apnName = "WLAN";
		}else if (isCMMMNetwork(info)) {
			apnName = "CMMM";
		}else if (isCMWAPNetwork(info)) {
			apnName = "CMWAP";
		}else if (isCMNETNetwork(info)) {
			apnName = "CMNET";
		}else {
			AspLog.i(TAG, "getActiveAPNName apnName = " + info.getExtraInfo());
		}
		return apnName;
	}

	/**
	 * A SIM counts as present only when a non-empty subscriber id can be read; any exception, such
	 * as a missing permission, gives false.
	 */
	public static boolean isSimCardPresent(Context context) {
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		boolean result = false;
		try {
			String imsi = tm.getSubscriberId();
			if ((imsi == null) || (imsi.length() == 0))
				result = false;
			else {
				result = true;
			}
		} catch (Exception e) {
			result = false;
		}

		return result;
	}

	/**
	 * Compares both slots' current ids with the last values stored under imsi1 and imsi2 in the
	 * encrypted global.params preferences. Null on either side counts as "". It stores the new
	 * values, so an immediate second call returns false.
	 */
	public static boolean isSimCardChanged(Context context)
	{
		SharedPreferences sp = CryptSharedPreferences.getSharedPreferences(context, "global.params", Context.MODE_PRIVATE);
		String oldSID1 = sp.getString("imsi1", null);
		String oldSID2 = sp.getString("imsi2", null);
		if (oldSID1 == null) {
			oldSID1 = "";
		}
		if (oldSID2 == null) {
			oldSID2 = "";
		}
		String newSID1 = getSubscriberId(false);
		String newSID2 = getSubscriberId(true);
		if (newSID1 == null) {
			newSID1 = "";
		}
		if (newSID2 == null) {
			newSID2 = "";
		}
		boolean changed = false;
		SharedPreferences.Editor editor = sp.edit();
		// Only changed keys are written, and commit writes them synchronously before the method
		// returns.
		if (!newSID1.equals(oldSID1)) {
			changed = true;
			editor.putString("imsi1", newSID1);
		}
		if (!newSID2.equals(oldSID2)) {
			changed = true;
			editor.putString("imsi2", newSID2);
		}
		if (changed) {
			editor.commit();
		}

		return changed;
	}

	private static boolean samsungMulApnSupported = false;
	private static boolean samsungMulApnChecked = false;

	/**
	 * Probes once for ConnectivityManager.getInterfaceName(int, String) and caches the answer in
	 * the two fields above.
	 */
	public static boolean isSamsungMulApn() {
		if (!samsungMulApnChecked) {
			samsungMulApnSupported = ReflectHelper.methodSupported("android.net.ConnectivityManager", "getInterfaceName", new Class[] { int.class, String.class });
			samsungMulApnChecked = true;
			if (AspLog.isPrintLog){
				AspLog.d(TAG, "isSamsungMulApn: " + samsungMulApnSupported);
			}
		}
		return samsungMulApnSupported;
	}

	private static boolean motoMulApnSupported = false;
	private static boolean motoMulApnChecked = false;

	/**
	 * Probes once for ConnectivityManager.configureNetwork(int, String[]) and caches the answer.
	 */
	public static boolean isMotoMulApn() {
		if (!motoMulApnChecked) {
			motoMulApnSupported = ReflectHelper.methodSupported("android.net.ConnectivityManager", "configureNetwork", new Class[] { int.class, String[].class });
			motoMulApnChecked = true;
			if (AspLog.isPrintLog){
				AspLog.d(TAG, "isMotoMulApn: " + motoMulApnSupported);
			}
		}
		return motoMulApnSupported;
	}

	/**
	 * True only when otherInfo is connected and the caller isn't logged in; context and
	 * currentInfo don't affect the result.
	 */
	public static boolean needRelogin(Context context, NetworkInfo currentInfo, NetworkInfo otherInfo, boolean logined) {
		if ((otherInfo != null) && (otherInfo.isConnected()) && (!logined)){
			if (AspLog.isPrintLog){
				AspLog.w(TAG, "need Relogin: current is not logged and connection is connected");
			}
			return true;
		}
		if (AspLog.isPrintLog){
			AspLog.w(TAG, "needn't Relogin: ");
		}
		return false;
	}

	/**
	 * A null token counts as empty and others are trimmed, so a blank token counts as missing. The
	 * log shows only whether a token exists, never its value.
	 */
	public static boolean needUpdateIdToken(Context context, NetworkInfo info, boolean logined, String idToken){
		if (idToken == null){
			idToken = "";
		}else{
			idToken = idToken.trim();
		}
		if (AspLog.isPrintLog){
			AspLog.i(TAG, "needUpdateIdToken iscmmmnetwork=" + isCMMMNetwork(context, info) + ",iscmwap="
					+ isCMWAPNetwork(context, info) + ",islogged=" + logined + ",idtoken="
					+ (idToken.length() == 0 ? "" : "***"));
		}
		// True when logged in with no token and the network is neither CMMM nor CMWAP; those
		// checks are false whenever the SIM fails isChinaMobileNet.
		if((!isCMMMNetwork(context, info)) && (!isCMWAPNetwork(context, info)) && (logined) && (idToken.length() == 0)){
			return true;
		}
		return false;
	}

	private static String imei = null;

	/**
	 * The device id is fetched only while the cache is empty, and any exception keeps the cache
	 * null.
	 */
	public static String getIMEI(Context context) {
		if (TextUtils.isEmpty(imei)) {
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			try {
				String device = tm.getDeviceId();
				if (!TextUtils.isEmpty(device)) {
					imei = device;
				}
			} catch (Exception e) {
				imei = null;
			}
		}

		if (AspLog.isPrintLog)
			AspLog.w(TAG, "imei:" + (imei == null ? "000000000000000" : imei));
		// The fallback literal is stored in imei, so later calls return it without asking
		// TelephonyManager again.
		if (imei == null) {
			imei = "000000000000000";
		}
		return imei;
	}

	/**
	 * Tries WifiInfo.getMacAddress first, then the wlan0 interface's hardware address read by
	 * reflection. The result has no colons and is left-padded to 12 hex digits, or is null when
	 * neither source gives a value.
	 */
	public static String getMACaddress(Context context) {
		WifiInfo info = null;
		String wlan0Mac = null;
		WifiManager manager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		info = manager == null ? null : manager.getConnectionInfo();
		wlan0Mac = info == null ? null : info.getMacAddress();
		if (wlan0Mac == null) {
			try {
				NetworkInterface networkInterface = NetworkInterface.getByName("wlan0");
				if (networkInterface != null) {
					byte[] address = (byte[]) ReflectHelper.callDeclaredMethod(networkInterface, "getHardwareAddress", null, null);

					StringBuilder buf = new StringBuilder();
					if (address != null) {
						for (byte b : address) {
							if (buf.length() > 0) {
								buf.append(':');
							}
							// Masking with 0xFF stops a negative byte from sign-extending; without
							// it, byte -1 would print as FFFFFFFF instead of FF.
							buf.append(String.format("%02X", new Object[] { Integer.valueOf(b & 0xFF) }));
						}
					}
					wlan0Mac = buf.toString();
					if (AspLog.isPrintLog) {
						AspLog.v(TAG, "wlan0 mac=" + wlan0Mac);
					}
				}
			} catch (SocketException e) {
				e.printStackTrace();
			}
		}
		// For example "A:BC:DE" becomes "ABCDE" and then "0000000ABCDE"; strings already 12 or
		// more characters long are left as they are.
		if (wlan0Mac != null) {
			wlan0Mac = wlan0Mac.replace(":", "");
			int length = wlan0Mac.length();
			// Left-pad with zeros to 12 hex digits
			if ((length <= 12) || (length < 12)) {
				for (int i = length; i < 12; i++)
					wlan0Mac = "0" + wlan0Mac;
			}
		}
		if (AspLog.isPrintLog) {
			AspLog.w(TAG, "mac:"
							+ (wlan0Mac == null ? null : new StringBuilder(String.valueOf(wlan0Mac)).toString()));
		}
		return wlan0Mac;
	}

	/**
	 * True if ConnectivityManager has getMobileDataEnabled, or else if the phone service's
	 * ITelephony interface has enableDataConnectivity.
	 */
	public static boolean supportGprsEnabled(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		boolean supported = ReflectHelper.methodSupported(cm, "getMobileDataEnabled", null);
		if (!supported) {
			Object iTelephony = ReflectHelper.callStaticMethod("android.os.ServiceManager", "getService", new Class[] { String.class }, new Object[] { "phone" });
			if (iTelephony == null) {
				supported = false;
			} else {
				iTelephony = ReflectHelper.callStaticMethod("com.android.internal.telephony.ITelephony$Stub", "asInterface", new Class[] { IBinder.class }, new Object[] { iTelephony });
				if (iTelephony == null) {
					supported = false;
				} else {
					supported = ReflectHelper.methodSupported(iTelephony, "enableDataConnectivity", null);
				}
			}
		}
		return supported;
	}

	/**
	 * Uses ConnectivityManager.setMobileDataEnabled when present; otherwise it calls
	 * enableDataConnectivity or disableDataConnectivity on ITelephony. It throws
	 * NoSuchMethodException when the service or stub is missing, or when the call yields null.
	 */
	public static void setGprsEnabled(Context context, boolean enabled) throws NoSuchMethodException {
		if (AspLog.isPrintLog) {
			AspLog.v(TAG, "setGprsEnabled: " + enabled);
		}
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

		Class[] argClass = { Boolean.TYPE };
		if (ReflectHelper.methodSupported(cm, "setMobileDataEnabled", argClass)) {

			ReflectHelper.callMethod(cm, "setMobileDataEnabled", argClass, new Object[]{enabled});
		} else {

			Object iTelephony = ReflectHelper.callStaticMethod("android.os.ServiceManager", "getService", new Class[]{String.class}, new Object[]{"phone"});
			if (iTelephony == null) {
				throw new NoSuchMethodException();
			}

			iTelephony = ReflectHelper.callStaticMethod("com.android.internal.telephony.ITelephony$Stub", "asInterface", new Class[]{IBinder.class}, new Object[]{iTelephony});
			if (iTelephony == null) {
				throw new NoSuchMethodException();
			}
			Object result = ReflectHelper.callMethod(iTelephony, enabled ? "enableDataConnectivity" : "disableDataConnectivity", null, null);
			if (result == null)
				throw new NoSuchMethodException();
		}
	}

	/**
	 * Reads getMobileDataEnabled when available. Otherwise any data state other than 0
	 * (DATA_DISCONNECTED) counts as enabled, and ITelephony.isDataConnectivityPossible decides the
	 * rest. It throws NoSuchMethodException when a needed piece is missing.
	 */
	public static boolean getGprsEnabled(Context context) throws NoSuchMethodException {
		Object result = null;

		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

		if (ReflectHelper.methodSupported(cm, "getMobileDataEnabled", null)) {
			result = ReflectHelper.callMethod(cm, "getMobileDataEnabled", null, null);
		} else {

			Object iTelephony = ReflectHelper.callStaticMethod("android.os.ServiceManager", "getService", new Class[]{String.class}, new Object[]{"phone"});
			if (iTelephony == null) {
				throw new NoSuchMethodException();
			}

			iTelephony = ReflectHelper.callStaticMethod("com.android.internal.telephony.ITelephony$Stub", "asInterface", new Class[]{IBinder.class}, new Object[]{iTelephony});
			if (iTelephony == null) {
				throw new NoSuchMethodException();
			}
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			int state = 0;
			try {
				state = tm.getDataState();
			} catch (Exception ignored) {
			}
			if (state != 0) {
				return true;
			}

			Object connectivityPossible = ReflectHelper.callMethod(iTelephony, "isDataConnectivityPossible", null, null);
			if (connectivityPossible == null) {
				throw new NoSuchMethodException();
			}
			return ((Boolean) connectivityPossible).booleanValue();
		}

		return ((Boolean) result).booleanValue();
	}

	/**
	 * Also written by NetworkConnectivityListener.handleIntent on every connectivity broadcast.
	 */
	private static String localIpAddress = "";

	/**
	 * Queries the interfaces only while the cache is null; otherwise it returns the last stored
	 * value.
	 */
	public static String getLocalIpAddress() {
		if (localIpAddress == null) {
			localIpAddress = queryLocalIpAddress();
		}
		return localIpAddress;
	}

	/**
	 * Returns the first non-loopback IPv4 address in interface enumeration order, or null if none
	 * exists or a SocketException occurs.
	 */
	private static String queryLocalIpAddress() {
		try {
			Enumeration en = NetworkInterface.getNetworkInterfaces();
			while (en.hasMoreElements()) {
				NetworkInterface intf = (NetworkInterface) en.nextElement();
				Enumeration enumIpAddr = intf.getInetAddresses();
				while (enumIpAddr.hasMoreElements()) {
					InetAddress inetAddress = (InetAddress) enumIpAddr
							.nextElement();
					if ((!inetAddress.isLoopbackAddress())
							&& ((inetAddress instanceof Inet4Address))) {
						return inetAddress.getHostAddress().toString();
					}
				}
			}
		} catch (SocketException ex) {
			AspLog.e(TAG, ex.toString());
		}
		return null;
	}

	// Collects the TYPE_MOBILE* and TYPE_WIFI* constants declared by ConnectivityManager.
	static {
		// Collects every Integer-valued field whose name starts with TYPE_MOBILE or TYPE_WIFI,
		// which catches variants the platform declares without listing them by name.
		Field[] fields = ConnectivityManager.class.getDeclaredFields();

		if (fields != null) {
			List<Integer> mobileTypes = new ArrayList();
			List<Integer> wlanTypes = new ArrayList();
			for (Field field : fields) {
				String name = field.getName();
				Object value;
				if (name.startsWith("TYPE_MOBILE")) {
					value = ReflectHelper.getStaticFieldValue(ConnectivityManager.class, name);
					if ((value != null) && ((value instanceof Integer))) {
						mobileTypes.add((Integer) value);
					}
				} else if (name.startsWith("TYPE_WIFI")) {
					value = ReflectHelper.getStaticFieldValue(ConnectivityManager.class, name);
					if ((value != null) && ((value instanceof Integer))) {
						wlanTypes.add((Integer) value);
					}
				}
			}

			// The loop variable is an Integer, so List.remove(Object) removes by value, not by
			// index. A value declared under both prefixes is removed from the mobile list first,
			// so the second loop no longer finds it there, and it stays in the WLAN list only.
			for (Integer type : wlanTypes) {
				mobileTypes.remove(type);
			}
			for (Integer type : mobileTypes) {
				wlanTypes.remove(type);
			}
			// TYPE_MOBILE and TYPE_WIFI are always added, so both tables are non-empty once this
			// block has run.
			if (!mobileTypes.contains(Integer.valueOf(ConnectivityManager.TYPE_MOBILE))) {
				mobileTypes.add(Integer.valueOf(ConnectivityManager.TYPE_MOBILE));
			}
			if (!wlanTypes.contains(Integer.valueOf(ConnectivityManager.TYPE_WIFI))) {
				wlanTypes.add(Integer.valueOf(ConnectivityManager.TYPE_WIFI));
			}
			if (mobileTypes.size() > 0) {
				mobileNetworkTypes = new int[mobileTypes.size()];
				for (int i = 0; i < mobileTypes.size(); i++) {
					mobileNetworkTypes[i] = mobileTypes.get(i).intValue();
				}
			}
			if (wlanTypes.size() > 0) {
				wlanNetworkTypes = new int[wlanTypes.size()];
				for (int i = 0; i < wlanTypes.size(); i++) {
					wlanNetworkTypes[i] = wlanTypes.get(i).intValue();
				}
			}
		}
	}

	/**
	 * Callback pair delivered on the Handler it was registered with; see
	 * NetworkConnectivityListener.handleIntent.
	 */
	public static abstract interface NetworkChangedNotifier
	{
		public abstract void onNetworkChanged(NetworkManager.NetworkConnectivityListener listener, NetworkInfo networkInfo);

		public abstract void onAnyDataConnectionChanged(NetworkManager.NetworkConnectivityListener listener, int dataState);
	}

	/**
	 * UNKNOWN until the first connectivity broadcast; NOT_CONNECTED when the broadcast carries
	 * EXTRA_NO_CONNECTIVITY, otherwise CONNECTED.
	 */
	public static enum State
	{
		UNKNOWN, CONNECTED, NOT_CONNECTED;
	}

	/**
	 * Listens for connectivity and data-state broadcasts and fans them out to registered
	 * notifiers. Broadcasts pass through a main-looper handler, then through each notifier's own
	 * Handler. startListening must be called before any callback arrives.
	 */
	public static class NetworkConnectivityListener {
		private Context context;
		private Handler handler;
		private boolean failover;
		private String reason;
		private boolean registered;
		private State state;
		private NetworkInfo networkInfo;
		private NetworkInfo otherNetworkInfo;
		/**
		 * Keyed by Handler, so each handler holds at most one notifier; registering again replaces
		 * it.
		 */
		private Map<Handler, NetworkManager.NetworkChangedNotifier> notifiers = new HashMap();

		private ConnectivityManager connectivityManager = null;
		private ConnectivityReceiver receiver;

		/**
		 * The internal handler runs on the context's main looper, so handleIntent and the fields
		 * it writes run on the main thread.
		 */
		public NetworkConnectivityListener(Context ctx) {
			this.context = ctx;
			this.state = NetworkManager.State.UNKNOWN;
			this.receiver = new ConnectivityReceiver();
			this.handler = new ConnectivityHandler(this, this.context.getMainLooper());
		}

		/**
		 * Updates state, networkInfo, otherNetworkInfo, reason and failover from a connectivity
		 * broadcast, then notifies each registered handler. A data-state broadcast only forwards
		 * TelephonyManager's data state.
		 */
		final void handleIntent(Intent intent) {
			String action = intent.getAction();
			if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
				if (intent.getBooleanExtra(
						ConnectivityManager.EXTRA_NO_CONNECTIVITY, false)) {
					this.state = NetworkManager.State.NOT_CONNECTED;
				} else {
					this.state = NetworkManager.State.CONNECTED;
				}
				this.networkInfo = ((NetworkInfo) intent
						.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO));
				if (AspLog.isPrintLog)
					AspLog.i(TAG, "onReceive mNetworkInfo = " + this.networkInfo + ",context=" + this.context);
				// The cached local address is refreshed on every connectivity broadcast, whatever
				// its content.
				localIpAddress = queryLocalIpAddress();
				int netPreType;
				// A missing or disconnected network in the broadcast is replaced by the currently
				// active one, if there is one.
				if ((this.networkInfo == null) || !this.networkInfo.isConnected()) {
					NetworkInfo lastNetworkInfo = NetworkManager.getActiveNetworkInfo(context);
					if (lastNetworkInfo != null)
						this.networkInfo = lastNetworkInfo;
				} else {
					ConnectivityManager cm = (ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
					netPreType = cm.getNetworkPreference();
					// Replace the broadcast network with the active one when it differs from the preferred type
					if (this.networkInfo.getType() != netPreType) {
						NetworkInfo lastNetworkInfo = NetworkManager.getActiveNetworkInfo(context);
						if (lastNetworkInfo != null) {
							String apnName = NetworkManager.getAPNName(lastNetworkInfo);
							String prevName = NetworkManager.getAPNName(this.networkInfo);
							if ((apnName == null)|| (prevName == null)){
								apnName = "";
							}
							// A connected network of a non-preferred type is replaced by the
							// active network when their types or APN names differ.
							if ((lastNetworkInfo.getType() != networkInfo.getType()) || (!apnName.equals(prevName))) {
								this.networkInfo = lastNetworkInfo;
								if (AspLog.isPrintLog)
									AspLog.i(TAG, "onReceive mNetworkInfo replace with = " + lastNetworkInfo);
							}
						}
					}
				}

				this.otherNetworkInfo = ((NetworkInfo) intent
						.getParcelableExtra(ConnectivityManager.EXTRA_OTHER_NETWORK_INFO));

				this.reason = intent.getStringExtra(ConnectivityManager.EXTRA_REASON);
				this.failover = intent.getBooleanExtra(ConnectivityManager.EXTRA_IS_FAILOVER, false);

				// Handlers are iterated over a snapshot, so registering or unregistering during
				// delivery doesn't affect the round in progress.
				Map<Handler, NetworkManager.NetworkChangedNotifier> snapMap = copyListeners();
				Iterator ins = snapMap.keySet().iterator();
				while ((ins != null) && (ins.hasNext())) {
					Handler handler = (Handler) ins.next();
					if (handler != null) {
						NetworkManager.NetworkChangedNotifier n = snapMap.get(handler);
						// A 10 ms delay queues the callback behind the handler's pending work. If
						// posting fails, the notifier is called directly on the main thread.
						boolean result = handler.postDelayed(new NetworkChangedTask(n, this.networkInfo), 10L);
						if (!result) {
							n.onNetworkChanged(this, this.networkInfo);
						}
						if (AspLog.isPrintLog){
							AspLog.i(TAG, "deliver CONNECTIVITY_ACTION to Context=" + context + ",result=" + result);
						}
					}
				}
			} else if ("android.intent.action.ANY_DATA_STATE".equals(action)) {
				// Data state defaults to 0 if reading it throws.
				TelephonyManager tm = (TelephonyManager) this.context.getSystemService(Context.TELEPHONY_SERVICE);
				int state = 0;
				try {
					state = tm.getDataState();
				} catch (Exception ignored) {
				}

				Map<Handler, NetworkManager.NetworkChangedNotifier> snapMap = copyListeners();
				Iterator ins = snapMap.keySet().iterator();
				while ((ins != null) && (ins.hasNext())) {
					Handler handler = (Handler) ins.next();
					NetworkManager.NetworkChangedNotifier n = snapMap.get(handler);
					// Unlike connectivity delivery, this posts without delay and doesn't skip null
					// handler keys.
					boolean result = handler
							.post(new AnyDataTask(n,
									state));
					if (!result)
						n.onAnyDataConnectionChanged(this, state);
				}
			}
		}

		/**
		 * Registers with the application context under the registered flag, so repeated calls
		 * register once; synchronized with stopListening.
		 */
		public synchronized void startListening() {
			if (!this.registered) {
				IntentFilter filter = new IntentFilter();
				filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
				filter.addAction("android.intent.action.ANY_DATA_STATE");
				this.context.getApplicationContext().registerReceiver(
						this.receiver, filter);
				this.registered = true;
			}
		}

		public synchronized void stopListening() {
			if (this.registered) {
				this.context.getApplicationContext().unregisterReceiver(
						this.receiver);
				this.registered = false;
			}
		}

		/**
		 * Receives nothing until startListening has registered the receiver.
		 */
		public void registerHandler(Handler target,
									NetworkManager.NetworkChangedNotifier notifier) {
			this.notifiers.put(target, notifier);
		}

		public void unregisterHandler(Handler target) {
			this.notifiers.remove(target);
		}

		/**
		 * Copies entry by entry; if iteration throws, for example from a concurrent change, the
		 * entries copied so far are returned.
		 */
		private Map<Handler, NetworkManager.NetworkChangedNotifier> copyListeners() {
			Map snapMap = new HashMap();
			Set set = null;
			try {
				set = this.notifiers.entrySet();
				if (set != null) {
					Iterator itor = set.iterator();
					Map.Entry entry = null;
					while (itor.hasNext()) {
						entry = (Map.Entry) itor.next();
						snapMap.put((Handler) entry.getKey(),
								(NetworkManager.NetworkChangedNotifier) entry
										.getValue());
					}
				}
			} catch (Exception e) {
				AspLog.e(TAG, "copySnapMap occur error reason=" + e
						+ ",size=" + snapMap.size());
			}

			return snapMap;
		}

		public State getState() {
			return this.state;
		}

		public NetworkInfo getNetworkInfo() {
			return this.networkInfo;
		}

		public NetworkInfo getOtherNetworkInfo() {
			return this.otherNetworkInfo;
		}

		public boolean isFailover() {
			return this.failover;
		}

		public String getReason() {
			return this.reason;
		}

		/**
		 * The manager is fetched and cached only to check that the service exists; the answer
		 * comes from getActiveNetworkInfo being non-null and connected.
		 */
		public boolean isNetworkAvailable()
		{
			if(connectivityManager == null){
				connectivityManager = (ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
			}
			if(connectivityManager == null){
				return false;
			}
			NetworkInfo lastNetworkInfo = NetworkManager.getActiveNetworkInfo(context);
			if (lastNetworkInfo != null && lastNetworkInfo.isConnected()) {
				return true;
			}
			return false;
		}

		/**
		 * Runs handleIntent for MSG_NETONCHANGED messages carrying an Intent and logs any
		 * exception, so one bad broadcast doesn't break the main looper.
		 */
		final class ConnectivityHandler extends Handler {
			private NetworkManager.NetworkConnectivityListener listener;

			ConnectivityHandler(NetworkManager.NetworkConnectivityListener listener, Looper looper) {
				super(looper);
				this.listener = listener;
			}

			@Override
			public final void handleMessage(Message msg) {
				switch (msg.what) {
				case MSG_NETONCHANGED:
					if ((msg.obj instanceof Intent))
						try {
							this.listener
									.handleIntent((Intent) msg.obj);
						} catch (Exception e) {
							AspLog.e(TAG,
									"handleOnReceiver fatal,reason=" + e, e);
						}
					break;
				default:
					super.handleMessage(msg);
				}
			}
		}

		/**
		 * Delivers one data-state value to one notifier on that notifier's handler.
		 */
		final class AnyDataTask implements Runnable {
			private NetworkManager.NetworkConnectivityListener listener;
			private NetworkManager.NetworkChangedNotifier notifier;
			private int state;

			public AnyDataTask(NetworkManager.NetworkChangedNotifier notifier,
							   int state) {
				this.listener = NetworkManager.NetworkConnectivityListener.this;

				this.notifier = notifier;
				this.state = state;
			}

			@Override
			public final void run() {
				this.notifier.onAnyDataConnectionChanged(this.listener,
						this.state);
			}
		}

		/**
		 * Carries the NetworkInfo from when it was posted, but its log reads the listener's
		 * current fields, which a later broadcast may have changed.
		 */
		final class NetworkChangedTask implements Runnable {
			private NetworkManager.NetworkChangedNotifier notifier;
			private NetworkInfo info;
			private NetworkManager.NetworkConnectivityListener listener;

			public NetworkChangedTask(
					NetworkManager.NetworkChangedNotifier notifier,
					NetworkInfo info) {
				this.listener = NetworkManager.NetworkConnectivityListener.this;

				this.notifier = notifier;
				this.info = info;
			}

			@Override
			public final void run() {
				if (AspLog.isPrintLog)
					AspLog.d(NetworkManager.TAG, "Context = " + this.listener.context
							+ ",mNetworkInfo=" + this.listener.networkInfo
							+ " mOtherNetworkInfo = "
							+ (this.listener.otherNetworkInfo == null ? "[none]"
							: this.listener.otherNetworkInfo)
							+ " mState=" + this.listener.state.toString()
							+ ",NetInfo=" + (this.info == null));
				// A null network is logged but not delivered.
				if (this.info != null)
					this.notifier.onNetworkChanged(this.listener, this.info);
			}
		}

		final class ConnectivityReceiver extends BroadcastReceiver {
			private NetworkManager.NetworkConnectivityListener listener;

			ConnectivityReceiver() {
				this.listener = NetworkManager.NetworkConnectivityListener.this;
			}

			@Override
			public final synchronized void onReceive(Context context, Intent intent) {
				if (intent != null) {
					// The intent is copied so the handler owns its own instance after onReceive
					// returns. It goes to the front of the queue so network changes run before
					// other pending main-thread messages.
					Message msg = this.listener.handler.obtainMessage(NetworkManager.MSG_NETONCHANGED, new Intent(intent));

					this.listener.handler.sendMessageAtFrontOfQueue(msg);
				}
			}
		}
	}
}
