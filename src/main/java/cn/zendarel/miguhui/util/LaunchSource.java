/*
 * String tags naming where a launch came from. Compare against these constants rather than field
 * names, since SPIRT holds "SPIRIT" and SC_TRAFFICMANAGER holds "SC_FLOW".
 */
package cn.zendarel.miguhui.util;

public class LaunchSource {
    // 第三方
    public static final String THIRD = "THIRD";
    // 精灵
    public static final String SPIRT = "SPIRIT";
    // 短信
    public static final String SMS = "SMS";
    //推送
    public static final String PUSH = "PUSH";
    //快捷方式
    public static final String SHORTCUT = "SHORTCUT";
    //音乐SC
    public static final String SC_MUSIC = "SC_MUSIC";
    //书籍SC
    public static final String SC_BOOK = "SC_BOOK";
    //动漫
    public static final String SC_COMIC = "SC_COMIC";
    public static final String SC_VIDEO = "SC_VIDEO";
    //在线
    public static final String SC_MONTERNET = "SC_MONTERNET";
    //流量管理
    public static final String SC_TRAFFICMANAGER = "SC_FLOW";
}
