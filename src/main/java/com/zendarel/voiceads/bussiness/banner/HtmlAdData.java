/*
 * Wraps one parsed banner response and turns exposure and click calls into tracking reports and
 * user actions. reportExposure reports the impression URLs only while the app is in the foreground
 * with the screen unlocked, and records the outcome in exposed. reportClick takes one of two
 * paths. If any tracking list holds a macro URL, trackClickUrls resolves each macro click URL,
 * appends touch data and passes it to handleClick. Otherwise the click URLs are reported (only
 * after an exposure) and openLandingPage opens the response's landing URL in the SDK browser or a
 * download prompt, according to the ad type.
 */
package com.zendarel.voiceads.bussiness.banner;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.URLUtil;

import com.zendarel.voiceads.MIGUHtmlAdDataRef;
import com.zendarel.voiceads.core.AdParams;
import com.zendarel.voiceads.core.AdResponse;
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
 * 广播广告
 * 
 */
public class HtmlAdData extends MIGUHtmlAdDataRef {
	private String logTag = "HtmlData";
	/**
	 * Only the non-macro path of reportClick reads this; a failed exposure resets it, so later
	 * clicks on that path send no click reports.
	 */
	private boolean exposed = false; // 该广告是否曝光成功

	protected AdParams adParams;
	private AdResponse response;
	private Context context;
	/**
	 * When true, redirect ads are not opened by the SDK browser; getLandingUrl hands their URL to
	 * the host instead.
	 */
	private boolean redirectDisabled = false;

	public HtmlAdData(AdResponse response, Context context, AdParams corParams,
			boolean redirectOff) {
		this.response = response;
		this.context = context;
		this.adParams = corParams;
		this.redirectDisabled = redirectOff;

		// Field initializers run before the constructor body, so the later "= null" initializer
		// does not undo this assignment.
		landingUrl = this.response.landingUrl;
	}

	/**
	 * Starts as the response's landing URL and is overwritten by trackClickUrls with the last
	 * resolved macro URL plus its touch data; getLandingUrl returns it.
	 */
	private String landingUrl = null;

	/**
	 * Called once per macro click URL from trackClickUrls, so a response with several macro URLs
	 * starts several downloads or browser openings.
	 */
	private void handleClick(String adtype, String url) {
		AdLog.record(context, "click GDT ad",
                2);
		AdParams corParams = adParams;
		JSONArray onClickArray = response.clickUrls;
		// With no click URLs nothing is opened or downloaded, whatever the type.
		if (null != onClickArray && onClickArray.length() >= 1) {
			// The installation and download branches do the same work: a loader fed with the four
			// install tracking lists that then loads the resolved URL.
			if ("installation".equalsIgnoreCase(adtype)) {
				AdDownloadLoader loader = new AdDownloadLoader(context);
				loader.setSettings(corParams);
                loader.setStartUrls(response.installStartUrls);
                loader.setSuccessUrls(response.installDownloadUrls);
                loader.setInstallSuccessUrls(response.installCompleteUrls);
                loader.setInstallStartUrls(response.extraUrls);
				loader.loadAd(url);
				AdLog.record(context, "GDT installation -- startRequest",
                        2);
			} else if ("redirect".equalsIgnoreCase(adtype)
					&& !redirectDisabled) {
				// A redirect ad with redirects disabled skips this branch and the download branch,
				// and ends in the invalid-type warning below.
				BrowserLauncher2
						.open(context, null,
								url, corParams, null,
                                null, null, null, null);
			} else if ("download".equalsIgnoreCase(adtype)) {
				AdDownloadLoader loader = new AdDownloadLoader(context);
				loader.setSettings(corParams);
                loader.setStartUrls(response.installStartUrls);
                loader.setSuccessUrls(response.installDownloadUrls);
                loader.setInstallSuccessUrls(response.installCompleteUrls);
                loader.setInstallStartUrls(response.extraUrls);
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
	 * 打开广告跳转页
	 */
	private void openLandingPage() {
		// Reads the response's URL, not the landingUrl field, so a rewrite made by trackClickUrls
		// does not change what is opened here.
		String targetUrl = response.landingUrl;
		// A valid URL of any type other than redirect or download does nothing and logs nothing.
		if (URLUtil.isValidUrl(targetUrl) && !targetUrl.equals("about:blank")) {
			// 如果用户没有禁止跳转页面，则使用Sdk内置Browser打开广告
			if ("redirect".equalsIgnoreCase(response.adType)
					&& !redirectDisabled) {
				BrowserLauncher2.open(context, null,
						targetUrl, adParams, null, null,
                        null, null,null);
			} else if ("download".equalsIgnoreCase(response.adType)) {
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
	private boolean hasClickLists() {
		// A macro URL in any one of the six lists is enough to send reportClick down the
		// trackClickUrls path.
		return AdUrlUtil.containsMacroUrl(response.impressionUrls)
				|| AdUrlUtil.containsMacroUrl(response.clickUrls)
				|| AdUrlUtil.containsMacroUrl(response.installStartUrls)
				|| AdUrlUtil.containsMacroUrl(response.installDownloadUrls)
				|| AdUrlUtil.containsMacroUrl(response.installCompleteUrls)
				|| AdUrlUtil.containsMacroUrl(response.extraUrls);
	}

	/**
	 * 跟踪点击
	 */
	private void trackClickUrls() {
		int size;
		String reportUrl = null;
		JSONObject jsonObject = null;
		JSONArray urlArray = response.clickUrls;
		try {
			jsonObject = new JSONObject();
			// A banner has no touch data, so all four coordinates are -999; each resolved URL
			// becomes url&s={"down_x":-999,"down_y":-999,"up_x":-999,"up_y":-999}.
			jsonObject.put("down_x", -999);
			jsonObject.put("down_y", -999);
			jsonObject.put("up_x", -999);
			jsonObject.put("up_y", -999);

			if (null != urlArray) {
				size = response.clickUrls.length();
				for (int i = 0; i < size; i++) {
					reportUrl = response.clickUrls.getString(i);
					// Macro URLs drive handleClick; plain URLs are only reported, and neither case
					// checks exposed.
					if (AdUrlUtil.isMacroUrl(reportUrl)) {
						reportUrl = AdUrlUtil.resolveUrl(reportUrl);
                        landingUrl = reportUrl + "&s=" +jsonObject.toString();
						handleClick(response.adType, landingUrl);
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

	/**
	 * 上报曝光
	 */
	@Override
	public void reportExposure() {
		// In the foreground with no impression URLs, exposed keeps its earlier value.
		if (!ActivityProvider.isAppBackground(context)
				&& !ActivityProvider.isScreenLocked(context)) {
			if (null != response.impressionUrls) {
				exposed = true;
				Log.i(logTag, "曝光成功");
				UrlReporter.report(null, response.impressionUrls);
			}
		} else {
			Log.i(logTag, "曝光失败");
			exposed = false;
		}
	}

	/**
	 * 点击
	 */
	@Override
	public void reportClick() {
		// The macro path takes precedence; the plain path reports click URLs and then opens the
		// landing page.
		if (!hasClickLists()) {
			// 上报点击
			if (exposed && null != response.clickUrls) {
				UrlReporter.report(null, response.clickUrls);
			}
			openLandingPage();
		} else {
			trackClickUrls();
		}
	}

	@Override
	public String getAdUnitId() {
		// An empty ad unit id is returned as null.
		return !TextUtils.isEmpty(adParams.getAdUnitId()) ? adParams
				.getAdUnitId() : null;
	}

	@Override
	public String getLandingUrl() {
		String landingUrl = null;
		// Other ad types, and redirect ads the SDK opens itself, return null.
		if (redirectDisabled && "redirect".equalsIgnoreCase(response.adType)) {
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
	public String getMa() {
		// An empty ad mark is returned as null.
		return !TextUtils.isEmpty(response.adMark) ? response
                .adMark : null;
	}

}
