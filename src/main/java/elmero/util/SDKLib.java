package elmero.util;

import android.content.Context;

/** Sets up this library: its resource ids and the storage root of the app. */
public final class SDKLib {
    private SDKLib() {
    }

    /**
     * @param rootName the name of the app's directory on the storage
     */
    public static void init(Context context, String rootName) {
        ResSDK.loadResource(context, R.class);
        StorageSelector.getInstance().init(context, rootName);
    }
}
