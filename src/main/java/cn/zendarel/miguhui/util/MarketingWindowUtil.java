/*
 * Stores and reads one marketing window id as an int in preferences obtained through
 * CryptSharedPreferences, in the mode Utils.getMODE_MULTI_PROCESS returns.
 */
package cn.zendarel.miguhui.util;

import android.content.Context;
import android.content.SharedPreferences;

import elmero.util.cypher.CryptSharedPreferences;

public class MarketingWindowUtil {
    
    /* 用于存储配置信息的SharedPreferences名称 */
    private static final String PREF_NAME = "cn.zendarel.miguhui.market.windowid";
    private static final String WINDOW_ID = "windowid";

    private static final int DEFAULT_ID = -1;
    
    /**
     * 设置营销窗ID
     * @param context
     * @param windowid
     */
    public static void setMarketingWindowID(Context context, int windowid){
        SharedPreferences pref = CryptSharedPreferences.getSharedPreferences(context, PREF_NAME,
                Utils.getMODE_MULTI_PROCESS());
        SharedPreferences.Editor editor = pref.edit();

        editor.putInt(WINDOW_ID, windowid);

        // commit writes synchronously before returning.
        editor.commit();
    }
    
    /**
     * 获取营销窗ID
     * @param context
     * @return
     */
    public static int getMarketingWindowID(Context context){
        SharedPreferences pref = CryptSharedPreferences.getSharedPreferences(context, PREF_NAME,
                Utils.getMODE_MULTI_PROCESS());
        
        // Returns -1 when no id has been saved.
        return pref.getInt(WINDOW_ID, DEFAULT_ID);
    }
}
