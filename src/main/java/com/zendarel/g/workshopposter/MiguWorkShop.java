package com.zendarel.g.workshopposter;

import android.content.Context;
import android.content.Intent;

public class MiguWorkShop {
    public static WorkShopCallback listening;

    /**
     * 海报分享方法
     * @param context 上下文
     * @param modelId 模板ID
     * @param msisdn  用户手机号
     * @param isShow  是否显示
     * @param posterApi 回调函数
     */
    public static void goTotPosterActivity(Context context, String modelId, String msisdn, String isShow, WorkShopCallback posterApi) {
        MiguWorkShop.listening = posterApi;
        Intent intent = new Intent(context, PosterActivity.class);
        intent.putExtra(WorkShopEntity.MODELID, modelId);
        intent.putExtra(WorkShopEntity.MSISDN, msisdn);
        intent.putExtra(WorkShopEntity.ISHOW, isShow);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

}
