/*
 * Public banner ad wrapper: a static factory validates input and the manifest, and the instance
 * forwards each call to a BannerAdView held only through a weak reference. Each forwarding method
 * checks both the reference and its referent, so calls after destroy or after the view has been
 * collected do nothing.
 */
package com.zendarel.voiceads;

import android.content.Context;
import android.text.TextUtils;

import com.zendarel.voiceads.utils.AdLog;
import com.zendarel.voiceads.view.AdLayout;
import com.zendarel.voiceads.view.BannerAdView;

import java.lang.ref.WeakReference;

/**
 * 横幅广告
 * 
 */
public class MIGUBannerAd extends AdLayout {

	/**
	 * Weak so this layout does not keep the view alive; set to null by destroy.
	 */
	public WeakReference<BannerAdView> bannerAdView;//横幅广告
	
	private MIGUBannerAd(Context context, String adPlacementId) {
		super(context);
		// Built with the inherited adController so the view and this layout share one controller.
		BannerAdView bannerAdView = new BannerAdView(context, this,
				adPlacementId, adController);
		this.bannerAdView = new WeakReference<>(bannerAdView);
	}

	/**
	 * 
	 * 创建横幅广告位
	 * 
	 * @param context
	 *            上下文
	 * @param placementId
	 *            广告位id
	 * @return 创建的横幅广告
	 * 
	 */
	public static MIGUBannerAd createBannerAd(Context context,
			String placementId) {
		MIGUBannerAd ad = null;
		// Returns null for an empty placement id or null context, and also when checkManifest
		// fails, so callers must null-check.
		if (TextUtils.isEmpty(placementId) || context == null) {
			AdLog.debug("Ad_Android_SDK", "Ad constructor parameters error!");
			return ad;
		}
		if (!checkManifest(context)) {
			AdLog.debug("Ad_Android_SDK", "please check your uses-permission");
		} else {
			ad = new MIGUBannerAd(context, placementId);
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
		if (bannerAdView != null && bannerAdView.get() != null) {
			bannerAdView.get().setBackLandingUrl(isbackSwitch);
		}
	}

	/**
	 * 表示广告对象销毁。
	 */
	@Override
	public synchronized void destroy() {
		try {
			// The outer null check makes a second destroy a no-op; super.destroy runs before the
			// view is released.
			if (bannerAdView != null) {
				super.destroy();
				if (bannerAdView != null && bannerAdView.get() != null) {
					bannerAdView.get().release();
				}
				bannerAdView = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 从服务器请求广告。
	 * 
	 * @param listener
	 */
	public synchronized void loadAd(MIGUAdListener listener) {

		if (bannerAdView != null && bannerAdView.get() != null) {
			bannerAdView.get().loadAd(listener);
		}
	}

	/**
	 * 表示广告大小。
	 * 
	 * @param adSize
	 *            广告大小对象
	 */
	public void setAdSize(MIGUAdSize adSize) {
		if (bannerAdView != null && bannerAdView.get() != null) {
			bannerAdView.get().setAdSize(adSize);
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
		if (bannerAdView != null && bannerAdView.get() != null) {
			bannerAdView.get().setParameter(key, value);
		}
	}

	/**
	 * 广告展现方法。
	 */
	public synchronized void showAd() {
		if (bannerAdView != null && bannerAdView.get() != null) {
			bannerAdView.get().showAd();
		}
	}

}
