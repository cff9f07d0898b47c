/*
 * Builds and caches a device user-agent string of the form
 * android-<version>-<width>x<height>-<model>, from the default display's pixel size and
 * Build.MODEL. Lookup order is the in-memory static first, then the encrypted global.params
 * preferences, then a fresh build that is written back. Once a value is saved, later launches keep
 * returning it even if the display size changes.
 */
package cn.zendarel.miguhui.app;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import elmero.util.AndroidVersion;
import elmero.util.cypher.CryptSharedPreferences;

public class UAReader {
	private static final String TAG = "UAReader";
	
	/**
	 * Process-wide cache; null or empty means the value has not been loaded yet.
	 */
	private static String gUA = null;
	
	/**
	 * Synchronized so two first calls cannot both build and save the string.
	 */
	public synchronized static String getUA(Context context){
		String ua = null;
		if (!TextUtils.isEmpty(gUA)){
			ua = gUA;
		} else {
			ua = getSavedUserAgent(context);
			if (!TextUtils.isEmpty(ua)){
				gUA = ua;
			} else {
				Display display = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
				DisplayMetrics dm = new DisplayMetrics();
				display.getMetrics(dm);
				int screenWidth  = dm.widthPixels;
				int screenHeight = dm.heightPixels;
				
				StringBuilder sbUserAgent = new StringBuilder();
				sbUserAgent.append("android-");
				sbUserAgent.append(AndroidVersion.getVersion());
				sbUserAgent.append("-");
				sbUserAgent.append(screenWidth);
				sbUserAgent.append("x");
				sbUserAgent.append(screenHeight);
				sbUserAgent.append("-");
				sbUserAgent.append(Build.MODEL);
				
				gUA = sbUserAgent.toString();
				
				saveUserAgent(context, gUA);
				ua = gUA;
			}
		}
		
		return ua;
	}
	
    private static String getSavedUserAgent(Context context){
        return CryptSharedPreferences.getSharedPreferences(context, "global.params", Context.MODE_PRIVATE).getString("useragent", null);
    }
    
    private static void saveUserAgent(Context context, String userAgent){
        CryptSharedPreferences.getSharedPreferences(context, "global.params", Context.MODE_PRIVATE).edit().putString("useragent", userAgent).commit();
    }
}
