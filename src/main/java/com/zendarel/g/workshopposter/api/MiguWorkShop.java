/*
 * Public static entry points of the poster workshop SDK. Each method passes its arguments
 * unchanged to the matching static method of MiguWorkShopMain and returns its result, so any
 * checking, side effects and errors come from there. goTotPosterActivity and quickSingle declare
 * Exception, which reaches the caller as is.
 */
package com.zendarel.g.workshopposter.api;

import android.app.Activity;

import com.zendarel.g.workshopposter.internal.MiguWorkShopMain;

import java.util.Map;

public class MiguWorkShop {

    /**1.初始化接口
     * 第一个参数：运营活动app页面
     * 第二个参数：应用渠道ID
     * 第三个参数：应用应用ID
     * 第四个参数：应用版本号
     */
    public static void init(Activity con, String appName, String loginName, String appVersion){
        MiguWorkShopMain.init(con,appName,loginName,appVersion);
    }

    /**
     * 1.功能：进入海报工坊。
     * 2.参数说明：
     * 第一个参数:运营活动app页面
     * 第二个参数：模板ID,不能为空
     * 第三个参数：用户手机号码,不能为空
     * 第四个参数：标记是否展示右上角按钮,填1则 游戏以及模板都支持展示右上角按钮，填其他值则都不支持该按钮
     * 第五个参数：接口回调
     */
    public static void goTotPosterActivity(Activity con, String modelId,
                                           String msisdn, String isShow,
                                           WorkShopCallback cb) throws Exception {
        // modelId, msisdn and isShow are not checked here. A null or empty value goes straight to
        // MiguWorkShopMain despite the doc's non-empty rule.
        MiguWorkShopMain.goTotPosterActivity(con,modelId,msisdn,isShow,cb);
    }

    /**
     * 1.功能：快得单（找朋友闯关）导流到海报工坊单的快捷方式。
     * 2.参数说明：
     * 第一个参数:运营活动app页面
     * 第二个参数：关卡ID	不能为空
     * 第三个参数：所属小游戏ID	不能为空
     * 第四个参数：用户手机号码　不能为空
     * 第五个参数：接口回调
     */
    public static void quickSingle(Activity con,String n_ContentType, String n_ContentCode,
                          String n_Msisdn, WorkShopCallback cb) throws Exception {
        MiguWorkShopMain.quickSingle(con,n_ContentType,n_ContentCode,n_Msisdn,cb);
    }

    /**
     * 1.功能：获取海报工坊SDK信息。
     */
    public static Map getSDKInfo(){
        // The raw Map's keys and values are whatever MiguWorkShopMain builds.
        return MiguWorkShopMain.getSDKInfo();
    }

    public static void destory(Activity con){
        MiguWorkShopMain.destory(con);
    }
}
