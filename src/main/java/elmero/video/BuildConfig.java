package elmero.video;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
