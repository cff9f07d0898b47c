package com.zendarel.voiceads;

import android.content.Context;
import android.os.Bundle;

import com.zendarel.voiceads.bussiness.bootscreen.BootScreenLoader;

/**
 *
 * 开屏广告
 */
public class MIGUBootScreenAd {

    private BootScreenLoader bootScreenAd;

    /**
     * 
     *开屏广告
     * @param context 上下文
     * @param placementId 广告位id
     * @param listener 开屏广告加载监听
     */
    public MIGUBootScreenAd(Context context, String placementId,
            MIGUBootScreenAdListener listener) {
        bootScreenAd = new BootScreenLoader(context, placementId, listener);
    }

    /**
     * 设置页面跳转相关参数
     *
     * @param isbackSwitch
     *            true为静默跳转地址
     */
    public void backLandingUrl(boolean isbackSwitch) {
        if (bootScreenAd != null) {
            // true is passed as setRedirectAllowed(true) on the loader.
            bootScreenAd.setRedirectAllowed(isbackSwitch);
        }
    }

    /**
     * 广告加载方法
     *
     * @param bootAdNum
     *            广告个数
     */
    public void loadAd(int bootAdNum) {
        // Clamps the count to the range 1..30, so 0 becomes 1 and 50 becomes 30.
        if (bootAdNum > 30) {
            bootAdNum = 30;
        }
        if (bootAdNum < 1) {
            bootAdNum = 1;
        }

        bootScreenAd.requestAds(bootAdNum);
    }

    /**
     * 设置播放器Activity的bundle值
     * 
     * @param bundle
     * @return void
     */
    public void setActBundle(Bundle bundle) {
        if (bootScreenAd != null) {
            bootScreenAd.setExtras(bundle);
        }
    }

    /**
     * 设置播放器Activity的className，用于绑定播放信息
     * 
     * @param className
     * @return void
     */
    public void setClassName(String className) {
        if (bootScreenAd != null) {
            // The class name is handed to the loader's setPlacementId.
            bootScreenAd.setPlacementId(className);
        }
    }

    /**
     * 表示设置广告位其他参数。
     * 
     * @param key
     *            参数名
     * @param value
     *            参数值
     */
    public void setParameter(String key, String value) {
        if (bootScreenAd != null) {
            bootScreenAd.addParam(key, value);
        }
    }

}
