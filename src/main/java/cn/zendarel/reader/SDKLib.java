/*
 * Loads the R class resources, then sets up the reader database URIs.
 */
package cn.zendarel.reader;

import android.content.Context;

import elmero.util.ResSDK;

public class SDKLib {

	public static void init(Context context) {
		ResSDK.loadResource(context, R.class);
		ReaderSDK.init(context);
	}

}
