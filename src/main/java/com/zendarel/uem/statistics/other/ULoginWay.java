package com.zendarel.uem.statistics.other;

/** Which third-party account a sign-in went through. */
public final class ULoginWay {
    public static final int TYPE_WEIXIN = 1;
    public static final int TYPE_APP_QQ = 2;
    public static final int TYPE_APP_WEIBO = 3;
}
