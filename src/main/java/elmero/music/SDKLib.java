/*
 * Loads the R resource ids through ResSDK, then initializes MusicSDK.
 */
package elmero.music;

import android.content.Context;

import elmero.util.ResSDK;

public class SDKLib {

	public static void init(Context context) {
		ResSDK.loadResource(context, R.class);
		MusicSDK.init(context);
	}
}
