/*
 * Full-screen ad layout whose view lives in a static field, so all instances share the most
 * recently created FullScreenAdView. Each factory call builds a new instance and view, replacing
 * the previous ones; the public methods forward to the static view when it is set.
 */
package com.zendarel.voiceads;

import android.content.Context;
import android.text.TextUtils;

import com.zendarel.voiceads.utils.AdLog;
import com.zendarel.voiceads.view.AdLayout;
import com.zendarel.voiceads.view.FullScreenAdView;

/**
 * 全屏广告
 * 
 */
public class MIGUFullScreenAd extends AdLayout {

    /**
     * Public and static: any code can reach the view, and creating another ad swaps it out from
     * under earlier instances.
     */
    public static FullScreenAdView fullScreenAdView;
    private static MIGUFullScreenAd instance = null;

    private MIGUFullScreenAd(Context context, String placementId,
            float adCirVet) {
        super(context);
        fullScreenAdView = new FullScreenAdView(context, this, placementId, adController,
                adCirVet);
    }

    /**
     * 创建全屏广告位（广告插屏界面广告尺寸为屏幕宽度比例：1，即全屏广告）
     * 
     * @param context
     *            上下文
     * @param placementId
     *            广告位id
     * @return 创建的全屏广告
     */
    public static synchronized MIGUFullScreenAd createFullScreenAd(
            Context context, String placementId) {
        // Defaults the size ratio to 1.0, the whole screen.
        return createFullScreenAd(context, placementId, 1.0F);
    }

    /**
     * 创建全屏广告位 全屏广告插屏界面广告尺寸比，例如：1/4>传0.25,3/4>传0.75
     * 
     * @param context
     *            上下文
     * @param placementId
     *            广告位id
     * @param adCirVet
     *            全屏广告插屏界面广告尺寸比
     * @return 创建的全屏广告
     */
    public static synchronized MIGUFullScreenAd createFullScreenAd(
            Context context, String placementId, float adCirVet) {
        MIGUFullScreenAd ad = null;
        if (TextUtils.isEmpty(placementId) || context == null) {
            AdLog.debug("Ad_Android_SDK", "Ad constructor parameters error!");
            return ad;
        }
        if (checkManifest(context)) {
            // Ratios outside 0 to 1 fall back to full size, e.g. 1.5 becomes 1 while 0.25 is kept.
            if (adCirVet < 0 || adCirVet > 1) {
                adCirVet = 1;
            }
            // Unlike the interstitial factory, an existing instance is not reused.
            instance = new MIGUFullScreenAd(context, placementId, adCirVet);
            ad = instance;
        }
        return ad;
    }

    /**
     * 后台开关,true为静默跳转地址
     * 
     * @param isbackSwitch
     * @return void
     */
    public void backLandingUrl(boolean isbackSwitch) {
        if (fullScreenAdView != null) {
            fullScreenAdView.setBackLandingUrl(isbackSwitch);
        }
    }

    /**
     * 表示广告对象销毁。
     */
    @Override
    protected synchronized void destroy() {
        try {
            if (fullScreenAdView != null) {
                super.destroy();
                fullScreenAdView.release();
                // Posts FullScreenDestroyTask to the view's message queue, so that part of the
                // teardown runs after this call returns.
                fullScreenAdView.post(new FullScreenDestroyTask(this));
                instance = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 移除广告资源。
     */
    public void destroyAd() {
        if (fullScreenAdView != null) {
            fullScreenAdView.removeAd();
        }
    }

    /**
     * 从服务器请求广告。
     * 
     * @param listener
     */
    public synchronized void loadAd(MIGUAdListener listener) {
        if (fullScreenAdView != null) {
            fullScreenAdView.loadAd(listener);
        }
    }

    /**
     * @see android.view.ViewGroup#onDetachedFromWindow()
     */
    @Override
    protected void onDetachedFromWindow() {
        try {
            // Detaches the controller before the base class detach; any exception is logged rather
            // than thrown, so window teardown continues.
            adController.detach();
            super.onDetachedFromWindow();
        } catch (Exception e) {
            AdLog.error("Ad_Android_SDK",
                    "Error in FullscreenAd's onDetachedFromWindow: "
                            + e.toString());
        }

    }

    /**
     * 表示广告大小。
     * 
     * @param adSize
     */
    public void setAdSize(MIGUAdSize adSize) {
        if (fullScreenAdView != null) {
            fullScreenAdView.setAdSize(adSize);
        }
    }

    /**
     * 表示设置广告其他参数。
     * 
     * @param key
     * @param value
     */
    public void setParameter(String key, String value) {
        if (fullScreenAdView != null) {
            fullScreenAdView.setParameter(key, value);
        }
    }

    /**
     * 广告展现方法。
     */
    public synchronized void showAd() {
        if (fullScreenAdView != null) {
            fullScreenAdView.showAd();
        }
    }

}
