package cn.zendarel.reader;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
