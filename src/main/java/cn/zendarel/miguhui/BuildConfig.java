package cn.zendarel.miguhui;

public final class BuildConfig {
    public final static boolean DEBUG = Boolean.parseBoolean("true");
}
