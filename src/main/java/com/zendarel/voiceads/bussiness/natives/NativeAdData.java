/*
 * Wraps one ad object from a native response and turns view exposure and touches into tracking
 * reports and user actions. onExposured marks the ad exposed only when the app is in the
 * foreground, the screen is unlocked and the view is visible, shown and on screen. It then reports
 * the resolved impression URLs. onClick attaches a NativeTouchListener that records raw touch
 * coordinates and, on finger up, calls trackClickUrls or reportClick; onClicked does the same with
 * coordinates supplied by the host. Both click routes require a prior exposure. trackClickUrls
 * sends the coordinates as JSON on each resolved macro click URL, while reportClick reports plain
 * click URLs and opens landing_url.
 */
package com.zendarel.voiceads.bussiness.natives;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.URLUtil;

import com.zendarel.voiceads.MIGUNativeAdDataRef;
import com.zendarel.voiceads.core.AdParams;
import com.zendarel.voiceads.utils.ActivityProvider;
import com.zendarel.voiceads.utils.AdLog;
import com.zendarel.voiceads.utils.UrlReporter;
import com.zendarel.voiceads.utils.url.AdUrlUtil;
import com.zendarel.voiceads.utils.browser.BrowserLauncher2;
import com.zendarel.voiceads.utils.monitor.AdDownloadLoader;
import com.zendarel.voiceads.utils.monitor.AdDownloadManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 原生广告
 * 
 */
public class NativeAdData extends MIGUNativeAdDataRef {
	private String logTag = "NativeData";
	/**
	 * Package-private because NativeTouchListener reads it to decide whether a touch counts as a
	 * click.
	 */
	boolean exposed = false; // 该广告是否曝光成功
	/**
	 * The four coordinates stay -999 until a touch or onClicked sets them, and are sent as-is
	 * otherwise.
	 */
	int downX = -999;
	int downY = -999;
	int upX = -999;
	int upY = -999;
	/**
	 * Starts as landing_url and is replaced by trackClickUrls with the last resolved macro URL
	 * plus its touch data.
	 */
	private String landingUrl = null;

	private Context context;
	protected AdParams adParams;
	private JSONObject adData;

	/**
	 * Each list is null when its key is missing or is not a JSON array.
	 */
	private JSONArray impressionUrls, clickUrls, installStartUrls,
			installSuccUrls, installInstallSuccUrls, installInstallStartUrls;

	private View touchView = null;

	// 是否禁用Click跳转
	private boolean redirectDisabled = false;

	public NativeAdData(JSONObject adObject, Context context,
			AdParams corParams, boolean redirectOff) {
		this.adData = adObject;
		this.context = context;
		this.adParams = corParams;
		this.redirectDisabled = redirectOff;

		landingUrl = this.adData.optString("landing_url");
		// Must run here, because hasInteractionUrls and trackClickUrls read only these parsed
		// fields.
		parseAdFields(adData);
	}

	/**
	 * 点击
	 */
	final void reportClick() {
		// Reads click_url straight from the ad object rather than from the clickUrls field.
		if (exposed && adData.has("click_url")) {
			UrlReporter.report(null,
					adData.optJSONArray("click_url"));
		}
		openLandingPage();
	}

	/**
	 * Runs once per macro click URL from trackClickUrls; the title and subtitle are passed to the
	 * browser.
	 */
	private void handleClick(String adtype, String url) {
		AdLog.record(context, "click GDT ad",
                2);
		AdParams corParams = adParams;
		JSONArray onClickArray = this.clickUrls;
		// Needs an ad type and at least one click URL; otherwise only a warning is logged. A
		// redirect ad with redirects disabled also ends in the invalid-type warning.
		if (null != adtype && null != onClickArray
				&& onClickArray.length() >= 1) {
			if ("installation".equalsIgnoreCase(adtype)) {
				AdDownloadLoader loader = new AdDownloadLoader(context);
				loader.setSettings(corParams);
				loader.setStartUrls(this.installStartUrls);
				loader.setSuccessUrls(this.installSuccUrls);
				loader.setInstallSuccessUrls(this.installInstallSuccUrls);
				loader.setInstallStartUrls(this.installInstallStartUrls);
				loader.loadAd(url);
				AdLog.record(context, "GDT installation -- startRequest",
                        2);
			} else if ("redirect".equalsIgnoreCase(adtype)
					&& !redirectDisabled) {
				BrowserLauncher2
						.open(context, null,
								url, adParams, null,
                                null, null,getTitle(),getSubTitle());
			} else if ("download".equalsIgnoreCase(adtype)) {
				AdDownloadLoader loader = new AdDownloadLoader(context);
				loader.setSettings(corParams);
				loader.setStartUrls(this.installStartUrls);
				loader.setSuccessUrls(this.installSuccUrls);
				loader.setInstallSuccessUrls(this.installInstallSuccUrls);
				loader.setInstallStartUrls(this.installInstallStartUrls);
				loader.loadAd(url);
				AdLog.record(context, "GDT installation -- startRequest",
                        2);
			} else {
				AdLog.warn("Ad_Android_SDK",
						"Invalid adtype of platform 12!");
			}
		} else {
			AdLog.warn("Ad_Android_SDK",
					"Invalid click url of platform 12!");
		}
	}

	/**
	 * 主动请求模式初始化
	 * 
	 * @param adObject 广告数据
	 */
	private void parseAdFields(JSONObject adObject) {
		if (!TextUtils.isEmpty(adObject.toString())) {
			this.impressionUrls = adObject
					.optJSONArray("impr_url");
			this.clickUrls = adObject
					.optJSONArray("click_url");
			this.installStartUrls = adObject
					.optJSONArray("inst_downstart_url");
			this.installSuccUrls = adObject
					.optJSONArray("inst_downsucc_url");
			this.installInstallStartUrls = adObject
					.optJSONArray("inst_installstart_url");
			this.installInstallSuccUrls = adObject
					.optJSONArray("inst_installsucc_url");
		}
	}

	/**
	 * 打开广告跳转页
	 */
	private void openLandingPage() {
		// Reads landing_url afresh, so a rewrite made by trackClickUrls does not change what is
		// opened here.
		String targetUrl = adData
				.optString("landing_url");
		if (URLUtil.isValidUrl(targetUrl) && !targetUrl.equals("about:blank")) {
			// 如果用户没有禁止跳转页面，则使用Sdk内置Browser打开广告
			if ("redirect".equalsIgnoreCase(adData
					.optString("adtype"))
					&& !redirectDisabled) {
				BrowserLauncher2
						.open(context, null,
								targetUrl, adParams, null,
                                null, null, getTitle(), getSubTitle());
			} else if ("download".equalsIgnoreCase(adData
					.optString("adtype"))) {
				// parseBoolean gives true only for "true" in any case; a missing parameter gives
				// false.
				boolean needAD = Boolean.parseBoolean(adParams
						.getParam("download_alert"));
				// sdk开始下载
				AdDownloadManager.startDownloadPrompt((Activity) context, targetUrl,
						needAD);
			}
		} else {
			AdLog.warn("Ad_Android_SDK", "Invalid click url: "
					+ targetUrl);
		}
	}

	/**
	 * 是否存在曝光、点击上报地址
	 */
	final boolean hasInteractionUrls() {
		// A macro URL in any one of the six lists sends clicks down the trackClickUrls path.
		return AdUrlUtil.containsMacroUrl(impressionUrls)
				|| AdUrlUtil.containsMacroUrl(clickUrls)
				|| AdUrlUtil.containsMacroUrl(installStartUrls)
				|| AdUrlUtil.containsMacroUrl(installSuccUrls)
				|| AdUrlUtil.containsMacroUrl(installInstallSuccUrls)
				|| AdUrlUtil.containsMacroUrl(installInstallStartUrls);
	}

	/**
	 * 跟踪点击
	 */
	final void trackClickUrls() {
		int size;
		String reportUrl = null;
		JSONObject jsonObject = null;
		JSONArray urlArray = this.clickUrls;
		try {
			jsonObject = new JSONObject();
			// For example, a touch down at (120,300) and up at (122,305) appends
			// s={"down_x":120,"down_y":300,"up_x":122,"up_y":305} to each resolved URL.
			jsonObject.put("down_x", downX);
			jsonObject.put("down_y", downY);
			jsonObject.put("up_x", upX);
			jsonObject.put("up_y", upY);

			if (null != urlArray) {
				size = clickUrls.length();
				for (int i = 0; i < size; i++) {
					reportUrl = clickUrls.getString(i);
					// Macro URLs drive handleClick; plain URLs are only reported.
					if (AdUrlUtil.isMacroUrl(reportUrl)) {
						reportUrl = AdUrlUtil.resolveUrl(reportUrl);
						landingUrl = reportUrl + "&s=" + jsonObject.toString();
						handleClick(
								this.adData
										.optString("adtype"),
								landingUrl);
					} else {
						// A JSONException from getString stops the loop, so the remaining URLs are
						// not handled.
						UrlReporter.report(reportUrl, null);
					}
				}
			}
		} catch (JSONException e) {
		}
	}

	// =============NativeAd=================
	@Override
	public String getAdMark() {
		// Like the other getters, this returns null for a missing key, while the two flag getters
		// return "0"; optString turns non-string values into text.
		return adData.has("admark") ? adData
				.optString("admark") : null;
	}

	@Override
	public String getAdMarkFlag() {
		return adData.has("admarkflag") ? adData
				.optString("admarkflag") : "0";
	}

	@Override
	public String getAdOwner() {
		return adData.has("adowner") ? adData
				.optString("adowner") : null;
	}

	@Override
	public String getAdOwnerFlag() {
		return adData.has("adownerflag") ? adData
				.optString("adownerflag") : "0";
	}

	@Override
	public String getIcon() {
		return adData.has("icon") ? adData
				.optString("icon") : null;
	}

	@Override
	public String getImage() {
		return adData.has("image") ? adData
				.optString("image") : null;
	}

	@Override
	public String getLandingUrl() {
		String landingUrl = null;
		// Only redirect ads with redirects disabled return the URL, so the host navigates; all
		// others return null.
		if (redirectDisabled
				&& "redirect".equalsIgnoreCase(adData
						.optString("adtype"))) {
			landingUrl = this.landingUrl;
			if (!URLUtil.isValidUrl(landingUrl)
					|| landingUrl.equals("about:blank")) {
				AdLog.warn("Ad_Android_SDK", "Invalid click url: "
						+ landingUrl);
				landingUrl = null;
			}
		}
		return landingUrl;
	}

	@Override
	public String getSubTitle() {
		return adData.has("sub_title") ? adData
				.optString("sub_title") : null;
	}

	@Override
	public String getTitle() {
		return adData.has("title") ? adData
				.optString("title") : null;
	}

	@Override
	public void onClick(View v) {
		// Does not count as a click; it installs a touch listener that replaces any earlier one,
		// and a null view is ignored.
		if (null != v) {
			this.touchView = v;
			this.touchView.setOnTouchListener(new NativeTouchListener(this));
		}
	}

	@Override
	public void onClicked(int downX, int downY, int upX, int upY, View v) {
		// Clicks before a successful exposure, or with a null view, are dropped.
		if (null != v && exposed) {
			this.downX = downX;
			this.downY = downY;
			this.upX = upX;
			this.upY = upY;
			if (hasInteractionUrls()) {
				trackClickUrls();
			} else {
				reportClick();
			}
		}
	}

	@Override
	public void onExposured(View v) {
		// All five conditions must hold for an exposure.
		if (null != v && !ActivityProvider.isAppBackground(context)
				&& !ActivityProvider.isScreenLocked(context)
				&& v.getVisibility() == View.VISIBLE && v.isShown()
				&& ActivityProvider.isInScreen(context, v)) {
			// A visible ad without impr_url leaves exposed unchanged.
			if (adData.has("impr_url")) {
				exposed = true;
				Log.i(logTag, "曝光成功");
				// Impression URLs are resolved before reporting.
				UrlReporter.report(null, AdUrlUtil
						.resolveUrls(adData.optJSONArray("impr_url")));
			}
		} else {
			// Logs each condition separately to show which one failed; resetting exposed blocks
			// clicks until the next successful exposure.
			Log.i(logTag, "曝光失败");
			AdLog.debug(logTag,
					"isAppBackground:" + ActivityProvider.isAppBackground(context));
			AdLog.debug(logTag,
					"isSreenLocked:" + ActivityProvider.isScreenLocked(context));
			if (null != v) {
				AdLog.debug(logTag,
						"VISIBLE:" + (v.getVisibility() == View.VISIBLE));
				AdLog.debug(logTag, "isShown:" + v.isShown());
				AdLog.debug(logTag,
						"isInScreen:" + ActivityProvider.isInScreen(context, v));
			}
			exposed = false;
		}
	}

}
