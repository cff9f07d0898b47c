package elmero.uiframe.activity;

/**
 * Permission names the platform of the oldest supported version does not define yet.
 */
public final class ManifestCompat {

    public static final class permission {
        public static final String READ_EXTERNAL_STORAGE = "android.permission.READ_EXTERNAL_STORAGE";
    }
}
