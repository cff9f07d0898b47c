/*
 * Initializes the SDK: registers this module's R class with ResSDK, then starts DownloadSDK.
 */
package elmero.download;

import android.content.Context;

import elmero.util.ResSDK;

public class SDKLib {
	
	public static void init(Context context) {
		ResSDK.loadResource(context, R.class);
		
		DownloadSDK.init(context, false);
	}
}
