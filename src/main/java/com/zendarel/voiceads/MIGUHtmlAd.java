/*
 * Thin wrapper that creates an HtmlAdRequest for a placement and forwards loading, parameters and
 * the redirect switch to it.
 */
package com.zendarel.voiceads;

import android.content.Context;

import com.zendarel.voiceads.bussiness.banner.HtmlAdRequest;

/**
 * 链接广告
 * 
 */
public class MIGUHtmlAd {

	private HtmlAdRequest htmlAd;

	public MIGUHtmlAd(Context context, String adplacementId,
					  MIGUHtmlAdListener listener) {
		htmlAd = new HtmlAdRequest(context, adplacementId, listener);

	}

	/**
	 * 静默跳转地址
	 * 
	 * @param isbackSwitch
	 *            true表示静默跳转地址
	 */
	public void backLandingUrl(boolean isbackSwitch) {
		if (htmlAd != null) {
			// A true argument turns click redirection off.
			htmlAd.setClickRedirectOff(isbackSwitch);
		}

	}

	public void loadAd() {
		htmlAd.requestAd();
	}

	/**
	 * 设置后台相关参数
	 * 
	 * @param key
	 * @param value
	 */
	public void setParameter(String key, String value) {
		if (htmlAd != null) {
			htmlAd.addParam(key, value);
		}
	}
}
