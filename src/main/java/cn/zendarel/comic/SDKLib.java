/*
 * Registers this module's R class with ResSDK, then initializes ComicSDK with the same context.
 */
package cn.zendarel.comic;

import android.content.Context;

import elmero.util.ResSDK;

public class SDKLib {

    public static void init(Context context) {
        ResSDK.loadResource(context, R.class); 
        ComicSDK.init(context);
    }

}
