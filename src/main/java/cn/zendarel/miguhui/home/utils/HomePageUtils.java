/*
 * Keeps a cached home-page URL and the time it was first stored in an encrypted preferences file,
 * and gives that URL back only while it still looks usable. Saving stores the URL and stamps the
 * time if none is set yet. Reading clears both keys and drops the cached response when the stamp
 * is outside today's window and the network is up, or when the URL does not contain the PPS base
 * address.
 */
package cn.zendarel.miguhui.home.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import cn.zendarel.miguhui.app.MiguApplication;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import elmero.loader.dataloader.DataLoader;
import elmero.util.NetworkManager;
import elmero.util.cypher.CryptSharedPreferences;

public class HomePageUtils {
	/**
	 * Preference file name, then the keys for the cached URL and its first-save time.
	 */
	private static String HomeData = "home_data";
	private static String Home_Cache_Url = "home_cache_url";
	private static String Home_Cache_Time = "home_cache_time";
	public static boolean isExp = false;
	
	/**
	 * The URL is overwritten on every call, but the time is written only while the stored value is
	 * still 0, so it keeps the moment of the first save rather than the latest one.
	 */
	public static void saveOrUpdateLoadingUrlIfNeed(Activity activity , String url) {
		SharedPreferences sp = CryptSharedPreferences.getSharedPreferences(activity , HomeData , Context.MODE_MULTI_PROCESS);
		sp.edit().putString(Home_Cache_Url, url).commit();
		long oldTime = sp.getLong(Home_Cache_Time, 0);
		if (oldTime == 0) {
			// save current time
			sp.edit().putLong(Home_Cache_Time, System.currentTimeMillis()).commit();
		}
	}

	public static String getLastLoadingUrlIfNeed(Activity activity) {
		SharedPreferences sp = CryptSharedPreferences.getSharedPreferences(activity , HomeData , Context.MODE_MULTI_PROCESS);
		String oldUrl = sp.getString(Home_Cache_Url, "");
		long oldTime = sp.getLong(Home_Cache_Time, 0);
		if (TextUtils.isEmpty(oldUrl)) {
			oldUrl = "";
		} else {
			// The first ten characters of the formatted time are the yyyy-MM-dd date part, so the
			// two strings below bound today from 00:00:00 to 23:59:59; the stamp must fall
			// strictly between them.
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
			String time = formatter.format(new Date());
			String timeEnd = time.substring(0, 10) + " 23:59:59";
			String timeBegin = time.substring(0, 10) + " 00:00:00";
			boolean isUpdateTime = false;
			// If either bound fails to parse, isUpdateTime stays false and the URL counts as not
			// from today.
			try {
				long endTime = formatter.parse(timeEnd).getTime();
				long beginTime = formatter.parse(timeBegin).getTime();
				if (oldTime < endTime && oldTime > beginTime) {
					isUpdateTime = true;
				}
			} catch (ParseException e) {
			}
			
			DataLoader.getCachedUrlManager(activity).findUrl(oldUrl);
			boolean isGoodUrl = oldUrl.contains(
					MiguApplication.getServiceAddress(activity).getPPSBaseAddress());

			// Entered when the stamp is not from today while a network is available, or whenever
			// the URL lacks the PPS base address; with no network, a URL from an earlier day but
			// with the right address is still returned.
			if (!isUpdateTime && NetworkManager.isNetworkAvailable(activity) || (!isGoodUrl)) {
				// Not update or not the good address
				if (!isUpdateTime || !isGoodUrl) {
					// Just delete the record
					sp.edit().remove(Home_Cache_Url).commit();
					sp.edit().remove(Home_Cache_Time).commit();
				}
				// The cached response for the URL is deleted along with the stored keys, and the
				// caller gets an empty string.
				DataLoader.getCachedUrlManager(activity).delCache(oldUrl);
				oldUrl = "";
			}
		}
		return oldUrl;
	}
}
