package elmero.util;

import android.os.Build;

public final class AndroidVersion {
    private AndroidVersion() {
    }

    /** The API level of the running system. */
    public static int getVersion() {
        return Build.VERSION.SDK_INT;
    }
}
