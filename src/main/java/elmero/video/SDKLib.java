/*
 * Passes R.class to ResSDK.loadResource, then runs VideoSDK.init with the same context.
 */
package elmero.video;

import android.content.Context;

import elmero.util.ResSDK;

public class SDKLib {

    public static void init(final Context context) {
        ResSDK.loadResource(context, R.class);
        VideoSDK.init(context);
    }

}
