/*
 * Wraps one ad object from the response and serves its fields through the boot-screen item
 * interface, returning null for absent keys. onExposured checks that the view is really on screen
 * and fires the impression URLs. onClick fires the click URLs only after such an exposure, then
 * opens the landing page according to adtype. The redirectAllowed flag decides whether a redirect
 * ad's landing page goes to the caller through getLandingUrl or is opened here on click.
 */
package com.zendarel.voiceads.bussiness.bootscreen;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.URLUtil;

import com.zendarel.voiceads.MIGUBootScreenAdDataItemRef;
import com.zendarel.voiceads.core.AdParams;
import com.zendarel.voiceads.utils.ActivityProvider;
import com.zendarel.voiceads.utils.AdLog;
import com.zendarel.voiceads.utils.UrlReporter;
import com.zendarel.voiceads.utils.browser.BrowserLauncher2;
import com.zendarel.voiceads.utils.monitor.AdDownloadManager;

import org.json.JSONObject;

public class BootScreenAdItem extends MIGUBootScreenAdDataItemRef{
	private String TAG = "BootScreenData";
	private JSONObject data;
	private Context context;
	/**
	 * Set only by onExposured; it gates click reporting so that a click counts only after a
	 * successful impression.
	 */
	private boolean exposed = false;
	private BootScreenHandler resultHandler;
	private View adView = null;
	protected String placementId = null;
	protected Bundle extras = null;

	protected AdParams adRequest;
	private boolean redirectAllowed = false;// true: redirect landing pages are returned by getLandingUrl instead of opened on click; default false
	
	public BootScreenAdItem (JSONObject data, Context context, AdParams adRequest, BootScreenHandler resultHandler, String placementId, Bundle extras,boolean redirectAllowed){
		this.data = data;
		this.context = context;
		this.adRequest = adRequest;
		this.resultHandler = resultHandler;
		this.placementId = placementId;
		this.extras = extras;
		this.redirectAllowed = redirectAllowed;
	}

	@Override
	public String getTitle() {
		return data.has("title") ? data.optString("title") : null;
	}
	
	@Override
	public String getSubTitle() {
		return data.has("sub_title") ? data.optString("sub_title") : null;
	}

	@Override
	public String getImage() {
		return data.has("image") ? data.optString("image") : null;
	}

	@Override
	public String getLandingUrl() {
		// A URL comes back only when redirectAllowed is set, adtype is redirect in any case, and
		// landing_url is valid and not about:blank; in every other case, such as a download ad,
		// the result is null.
		String url = null;
		// only redirect ads hand their landing page to the caller
		if(redirectAllowed){
			if ("redirect".equalsIgnoreCase(data.optString("adtype"))) {
				url = data.optString("landing_url");
				if (!URLUtil.isValidUrl(url) || url.equals("about:blank")) {
					AdLog.warn("Ad_Android_SDK", "Invalid click url: " + url);
					return null;
				}
			}
		}

		return url;
	}
	
	@Override
	public String getIcon() {
		return data.has("icon") ? data.optString("icon") : null;
	}

	@Override
	public String getClickURL() {
		return data.has("click_url") ? data.optString("click_url") : null;
	}
	
	@Override
	public String getImprURL() {
		return data.has("impr_url") ? data.optString("impr_url") : null;
	}

	@Override
	public void onClick(View view) {
		reportClick();
	}

	@Override
	public void onExposured(View view) {
			// All checks must pass: app in foreground, screen unlocked, view VISIBLE and shown,
			// and inside the screen. If they pass but impr_url is absent, exposed keeps its
			// previous value.
			if (view != null && !ActivityProvider.isAppBackground(context)
					&& !ActivityProvider.isScreenLocked(context)
					&& (view.getVisibility() == View.VISIBLE) &&
					view.isShown() && ActivityProvider.isInScreen(context, view)) {
				//曝光成功
				if(data.has("impr_url")){
					exposed = true;
					Log.i(TAG, "曝光成功");
					UrlReporter.report(null,data.optJSONArray("impr_url"));
				}
			} else {
				Log.i(TAG, "曝光失败");
				AdLog.debug(TAG, "isAppBackground:" + ActivityProvider.isAppBackground(context));
				AdLog.debug(TAG, "isSreenLocked:" + ActivityProvider.isScreenLocked(context));
				if (view != null) {
					AdLog.debug(TAG, "VISIBLE:" + (view.getVisibility() == View.VISIBLE));
					AdLog.debug(TAG, "isShown:" + view.isShown());
					AdLog.debug(TAG, "isInScreen:" + ActivityProvider.isInScreen(context, view));
				}
	            // After a failed exposure a click still opens the landing page but reports
	            // nothing.
	            exposed = false;
			}
	}
	
	private void reportClick() {
		if (exposed && data.has("click_url")) {
			UrlReporter.report(null,data.optJSONArray("click_url"));
			AdLog.debug(TAG,"点击上报");
		}
		openLandingPage();
	}
   
    private void openLandingPage() {
    	String url = data.optString("landing_url");
		if (!URLUtil.isValidUrl(url) || url.equals("about:blank")
				|| TextUtils.isEmpty(url.trim())) {
			AdLog.warn("Ad_Android_SDK", "Invalid click url: " + url);
		} else {
			// A redirect ad opens in the browser here only when redirectAllowed is false;
			// otherwise the caller gets its URL from getLandingUrl. Adtypes other than redirect
			// and download do nothing on click.
			if ("redirect".equalsIgnoreCase(data.optString("adtype")) && !redirectAllowed) {
				//直接跳转
				BrowserLauncher2.launch(context, null, url , adRequest, null, placementId,
						this.extras, getTitle(), getSubTitle());
			} else if ("download".equalsIgnoreCase(data.optString("adtype" ))) {//下载
				//是否需要提示
				boolean bShow = Boolean.parseBoolean(adRequest.get("download_alert"));
				// download_alert is true only for the text "true" in any case, so a missing key
				// gives false; the cast requires the item's context to be an Activity.
				AdDownloadManager.startDownloadPrompt((Activity)context, url, bShow);
			}
		}
    }

	@Override
	public String getAdMark() {
		// Flag "2" selects admarkpath when present; any other flag, or a missing admarkpath, falls
		// back to admark, and to null if that is absent too. Example: flag "2" with only admark
		// set returns admark.
		return getAdMarkFlag().equals("2") && data.has("admarkpath") ? data.optString("admarkpath") : data.has("admark") ? data.optString("admark") : null;
	}
	
	@Override
	public String getAdMarkFlag() {
		// The "0" default keeps the equals call in getAdMark from running on null.
		return data.has("admarkflag") ? data.optString("admarkflag") : "0";
	}

	@Override
	public String getAdOwner() {
		// Same selection as getAdMark, using adownerflag, adownerpath and adowner.
		return getAdOwnerFlag().equals("2") && data.has("adownerpath") ? data.optString("adownerpath") : data.has("adowner") ? data.optString("adowner") : null;
	}

	@Override
	public String getAdOwnerFlag() {
		return data.has("adownerflag") ? data.optString("adownerflag") : "0";
	}
}
