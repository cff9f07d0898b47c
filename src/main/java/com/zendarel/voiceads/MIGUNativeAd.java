/*
 * Wrapper around NativeAdRequest that forwards the redirect switch and parameters and requests a
 * bounded number of native ads.
 */
package com.zendarel.voiceads;

import android.content.Context;

import com.zendarel.voiceads.bussiness.natives.NativeAdRequest;

/**
 * 原生广告
 * 
 * 
 */
public class MIGUNativeAd{

	private NativeAdRequest nativeAd;

	public MIGUNativeAd(Context context, String adplacementId, MIGUNativeAdListener listener) {
		nativeAd = new NativeAdRequest(context, adplacementId, listener);

	}

	/**
	 * 静默跳转地址
	 * 
	 * @param isbackSwitch
	 *            true表示静默跳转地址
	 */
	public void backLandingUrl(boolean isbackSwitch) {
		if (nativeAd != null) {
			nativeAd.setClickRedirectOff(isbackSwitch);
		}

	}

	public void loadAd(int maxElementNum) {
		int maxAdCnt = maxElementNum;
		// Clamps the count to 1 to 30, e.g. 50 requests 30, and 0 or a negative value requests 1.
		if (maxAdCnt > 30) {
			maxAdCnt = 30;
		} else if (maxAdCnt < 1) {
			maxAdCnt = 1;
		}
		this.nativeAd.requestAds(maxAdCnt);
	}

	/**
	 * 设置后台相关参数
	 * 
	 * @param key
	 * @param value
	 */
	public void setParameter(String key, String value) {
		if (nativeAd != null) {
			nativeAd.addParam(key, value);
		}
	}
}
