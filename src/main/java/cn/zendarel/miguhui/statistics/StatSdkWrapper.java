/*
 * Offers a static facade for an external statistics SDK: app key, channel, send strategy, session
 * and page lifecycle, custom events and debug switches. Every method accepts its arguments and has
 * no effect. UseOTS is a public flag that no method in this class reads.
 */
package cn.zendarel.miguhui.statistics;

import android.content.Context;

public class StatSdkWrapper {
    public static boolean UseOTS = true;

    ///////////////----统计SDK封装，所有方法均为空实现----//////////////////////////

    public static void setAppKey(String appKey){
    }

    public static void setChannel(Context context, String channel){
    }

    public static void startExceptionLog(Context context){}

    /** 应用启动时发送 */
    public static final int TYPE_APPSTART = 0;
    /** 每天发送 */
    public static final int TYPE_ONCE_A_DAY = 1;
    /** 按时间间隔发送 */
    public static final int TYPE_SET_TIME_INTERVAL = 2;
    /**
     * type is meant to take one of the TYPE_ constants above, but the body ignores both type and
     * num.
     */
    public static void setSendLogStrategy(Context context, int type, int num){}

    public static void setLogSenderDelayed(int ms){}

    public static void onResume(Context context){}

    /**
     * @param time
     *            超时时间
     */
    public static void setSessionTimeOut(int time){
    }

    public static void onPause(Context context){}

    /**
     * 自定义事件统计
     *
     * @param context
     * @param eventId
     *            事件唯一标识符
     * @param tag  事件描述
     */
    public static void onEvent(Context context, String eventId, String tag){
    }

    /**
     * 始终返回空字符串
     */
    public static String getCommonStatStr(Context context, String url){
        return "";
    }

    public static void setDebugOn(boolean enabled){
    }
}
