/*
 * Registers R's resource ids with ResSDK, then initialises LoaderSDK.
 */
package elmero.loader;

import android.content.Context;

import elmero.util.ResSDK;

public class SDKLib {

	public static void init(Context context){
		ResSDK.loadResource(context,R.class);
		LoaderSDK.init(context);
	}
}
