/*
 * Wraps the workshop SDK calls the app uses. Two methods open its poster and single-content
 * screens, printing and dropping any exception. One converts a content category to the SDK's type
 * code. Init registers the app with the SDK, and LoadSdkRes sets up the SDK's resources from a
 * context.
 */
package cn.zendarel.miguhui.util;

import android.app.Activity;
import android.content.Context;

import cn.zendarel.miguhui.app.MiguApplication;

import com.zendarel.g.workshopposter.api.MiguWorkShop;
import com.zendarel.g.workshopposter.api.WorkShopCallback;
import com.zendarel.g.workshopposter.sdk.util.ResourcesUtil;

public class MiguWorkShopHelper {
	private static String APPID = "YOUR_APP_ID";

	public static boolean IGNORE_USING = false;

	public static void goToPosterActivity(Activity activity,String quote, String title, String artistOrAlbum, WorkShopCallback callback){
		// Any exception from the SDK is printed and dropped, so the caller gets no signal and the
		// callback may never fire.
		try {
			MiguWorkShop.goTotPosterActivity(activity,quote,title,artistOrAlbum,callback);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public static void goToSingleContent(Activity activity,String quote, String title, String artistOrAlbum, WorkShopCallback callback){
		try {
			MiguWorkShop.quickSingle(activity,quote,title,artistOrAlbum,callback);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	// Maps a content category to the workshop SDK's content type code
	public static String fixWorkShopContentType(int category) {
		// Worked values: category 2 gives "10", 6 gives "30", both 7 and 8 give "40", and any
		// unlisted value, such as 0 or 4, gives "0"; the result is never null.
		String type = null;
		switch (category) {
		case 2:
			type = "10";
			break;
		case 3:
			type = "20";
			break;
		case 5:
			type = "50";
			break;
		case 6:
			type = "30";
			break;
		case 7:
		case 8:
			type = "40";
			break;
		default:
			type = "0";
			break;
		}
		return type;
	}
	public static void Init(Activity activity){
		// Passes the application's version along with the fixed app name and APPID, so the SDK is
		// registered with the running build.
		MiguWorkShop.init(activity, "ExampleApp", APPID, MiguApplication.getAppVersion());
	}
	public static void LoadSdkRes(Context context) {
		ResourcesUtil.init(context);
	}
}
