package cn.zendarel.comic;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
