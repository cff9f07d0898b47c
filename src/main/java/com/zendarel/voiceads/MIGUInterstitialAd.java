/*
 * Interstitial ad layout kept as one shared instance: the factory creates it once and later calls
 * return the same object, ignoring a new placement id or context. The InterstitialAdView is held
 * statically and the public methods forward to it; destroy clears both statics so the next factory
 * call builds afresh.
 */
package com.zendarel.voiceads;

import android.content.Context;
import android.text.TextUtils;

import com.zendarel.voiceads.utils.AdLog;
import com.zendarel.voiceads.view.AdLayout;
import com.zendarel.voiceads.view.InterstitialAdView;

/**
 * 插屏广告
 * 
 */
public class MIGUInterstitialAd extends AdLayout {

	public static InterstitialAdView interstitialAdView;
	private static MIGUInterstitialAd instance = null;

	private MIGUInterstitialAd(Context context, String placementId) {
		super(context);

		interstitialAdView = new InterstitialAdView(context, this, placementId,
				adController);

	}

	/**
	 * 创建插屏广告位
	 * 
	 * @param context
	 *            上下文
	 * @param placementId
	 *            广告位id
	 * @return 创建的插屏广告
	 */
	public static synchronized MIGUInterstitialAd createInterstitialAd(
			Context context, String placementId) {
		MIGUInterstitialAd ad = null;
		if (TextUtils.isEmpty(placementId) || context == null) {
			// Returns null without logging on an empty id or null context, and also when
			// checkManifest fails.
			return ad;
		}
		if (checkManifest(context)) {
			if (instance == null) {
				instance = new MIGUInterstitialAd(context, placementId);
			}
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
		if (interstitialAdView != null) {
			interstitialAdView.setBackLandingUrl(isbackSwitch);
		}
	}

	/**
	 * 表示广告对象销毁。
	 */
	@Override
	protected void destroy() {
		try {
			if (interstitialAdView != null) {
				super.destroy();
				
				interstitialAdView.release();
						
				// Released and destroyed, then both statics are nulled, which makes repeated
				// destroy calls no-ops.
				interstitialAdView.destroy();
				interstitialAdView = null;
				instance = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Remove loaded ad object.
	 */
	public void destroyAd() {
		if (interstitialAdView != null) {
			interstitialAdView.removeAd();
		}
	}

	/**
	 * 从服务器请求广告。
	 * 
	 * @param listener
	 */
	public synchronized void loadAd(MIGUAdListener listener) {
		if (interstitialAdView != null) {
			interstitialAdView.loadAd(listener);
		}
	}

	/**
	 * @see android.view.ViewGroup#onDetachedFromWindow()
	 */
	@Override
	protected void onDetachedFromWindow() {
		try {
			// Calls the base detach first and then detaches the controller, the reverse of the
			// full-screen ad's order; errors are only logged.
			super.onDetachedFromWindow();
			adController.detach();
		} catch (Exception e) {
			AdLog.error("Ad_Android_SDK", "Error in InterstitialAd's onDetachedFromWindow: " + e.toString());
		}
	
	}

	/**
	 * 表示广告大小。
	 * 
	 * @param adSize
	 */
	public void setAdSize(MIGUAdSize adSize) {
		if (interstitialAdView != null) {
			interstitialAdView.setAdSize(adSize);
		}
	}

	/**
	 * 表示设置广告其他参数。
	 * 
	 * @param key
	 * @param value
	 */
	public void setParameter(String key, String value) {
		if (interstitialAdView != null) {
			interstitialAdView.setParameter(key, value);
		}
	}

	/**
	 * 广告展现方法。
	 */
	public synchronized void showAd() {
		if (interstitialAdView != null) {
			interstitialAdView.showAd();
		}
	}
}
