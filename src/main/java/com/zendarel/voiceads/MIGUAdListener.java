package com.zendarel.voiceads;

/**
 * 类MIGUAdListener表示广告数据返回监听器。
 * 
 */
public interface MIGUAdListener {

	/**
	 * 表示广告数据准备就绪。
	 */
	void onAdReceive();

	/**
	 * 表示没有接收到广告数据。
	 * 
	 * @param error
	 *            出错信息
	 */
	void onAdFailed(MIGUAdError error);

	/**
	 * 当广告被点击时被调用。
	 * 
	 * @param url
	 *            点击广告后的跳转地址
	 */
	void onAdClick(String url);

	/**
	 * 当广告关闭时被调用。
	 */
	void onAdClose();

	/**
	 * 当广告被展现时被调用。
	 */
	void onAdExposure();
}
