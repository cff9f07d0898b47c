package com.zendarel.g.workshopposter.internal;

import android.app.Activity;
import android.content.Intent;

import com.zendarel.g.workshopposter.MiguWorkShop;
import com.zendarel.g.workshopposter.PosterActivity;
import com.zendarel.g.workshopposter.ResourcesUtil;
import com.zendarel.g.workshopposter.api.WorkShopCallback;
import com.zendarel.g.workshopposter.api.WorkShopEntity;

import java.util.HashMap;
import java.util.Map;

/**
 * The poster workshop behind the api.MiguWorkShop entry points: it keeps the app's settings from
 * init and opens PosterActivity (through com.zendarel.g.workshopposter.MiguWorkShop, which also
 * keeps the callback the poster page answers to).
 */
public class MiguWorkShopMain {
    public static final String SDK_VERSION = "1.0";

    private static String sAppName;
    private static String sLoginName;
    private static String sAppVersion;

    public static void init(Activity con, String appName, String loginName, String appVersion) {
        ResourcesUtil.init(con.getApplicationContext());
        sAppName = appName;
        sLoginName = loginName;
        sAppVersion = appVersion;
    }

    public static void goTotPosterActivity(Activity con, String modelId, String msisdn, String isShow,
            WorkShopCallback cb) throws Exception {
        ResourcesUtil.init(con.getApplicationContext());
        MiguWorkShop.goTotPosterActivity(con, modelId, msisdn, isShow, cb);
    }

    public static void quickSingle(Activity con, String contentType, String contentCode, String msisdn,
            WorkShopCallback cb) throws Exception {
        ResourcesUtil.init(con.getApplicationContext());
        MiguWorkShop.listening = cb;
        Intent intent = new Intent(con, PosterActivity.class);
        intent.putExtra(WorkShopEntity.CONTENTTYPE, contentType);
        intent.putExtra(WorkShopEntity.CONTENTCODE, contentCode);
        intent.putExtra(WorkShopEntity.MSISDN, msisdn);
        intent.putExtra(WorkShopEntity.ISSINGLEPOSTER, "1");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        con.startActivity(intent);
    }

    public static Map getSDKInfo() {
        Map<String, String> info = new HashMap<String, String>();
        info.put("version", SDK_VERSION);
        info.put("appName", sAppName);
        info.put("loginName", sLoginName);
        info.put("appVersion", sAppVersion);
        return info;
    }

    public static void destory(Activity con) {
        MiguWorkShop.listening = null;
    }
}
