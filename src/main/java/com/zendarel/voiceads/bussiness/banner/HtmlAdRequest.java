/*
 * Builds and sends a banner ad request and delivers the result through an AdListenerDispatcher.
 * requestAd checks the network, builds the app-level common parameters once and keeps them in a
 * static field shared by every instance. It copies them, adds per-request fields in
 * buildRequestParams, encodes the JSON with DataCodec and posts it with HtmlResponseHandler as the
 * callback. The handler calls back into handleResponse, which parses the body and dispatches
 * either one HtmlAdData or an error. addParam must be called before requestAd to reach the
 * request. setClickRedirectOff is read when the response is handled.
 */
package com.zendarel.voiceads.bussiness.banner;

import android.content.Context;
import android.text.TextUtils;

import com.zendarel.voiceads.MIGUAdError;
import com.zendarel.voiceads.MIGUHtmlAdListener;
import com.zendarel.voiceads.bussiness.AdEnums.AdType;
import com.zendarel.voiceads.core.ApiConfig;
import com.zendarel.voiceads.core.AdParams;
import com.zendarel.voiceads.core.AdResponse;
import com.zendarel.voiceads.core.AppInfo2;
import com.zendarel.voiceads.utils.AdLog;
import com.zendarel.voiceads.utils.AdRequest;
import com.zendarel.voiceads.utils.DataCodec;
import com.zendarel.voiceads.utils.NetworkUtil;

import org.json.JSONObject;

/**
 * 广播广告请求
 *
 */
public class HtmlAdRequest {
	/** 应用级的公参，初始化为null */
	private static JSONObject commonParams = null;

	protected Context context;
	protected AdParams adParams;
	private MIGUHtmlAdListener adListener;
	private AdResponse responseParser;
	/**
	 * Package-private so HtmlResponseHandler can dispatch errors through it.
	 */
	AdListenerDispatcher dispatcher;

	// request option
	/** 是否禁用点击过程中的页面跳转 */
	private boolean clickRedirectOff = false;

	AdRequest.HttpCallback responseHandler = new HtmlResponseHandler(this);

	public HtmlAdRequest(Context context, String adUnitId,
			MIGUHtmlAdListener adListener) {
		this.adParams = new AdParams(context, AdType.BANNER, adUnitId);
		this.context = context;
		this.adListener = adListener;
		// This AdResponse is parsed into again for each response, and it is the object each
		// HtmlAdData reads from.
		this.responseParser = new AdResponse(this.context);

		dispatcher = new AdListenerDispatcher();
		dispatcher.setListener(this.adListener);
	}

	/**
	 * 生成请求参数
	 */
	private JSONObject buildRequestParams(JSONObject params) throws Exception {
		// Writes into and returns the object it is given; requestAd passes a per-request copy of
		// commonParams. geo and context are added only when non-empty.
		AdParams adParam = adParams;
		params.put("adunitid", adParam.getAdUnitId());
		params.put("adw", "");
		params.put("adh", "");
		params.put("isboot", adParam.getBootFlag());

		// Seconds since the epoch as text, e.g. 12345678 ms gives "12345".
		params.put("ts", currentTimestamp());
		params.put("ext", adParam.getParam("ext"));
		params.put("js_call_native", "1");
		String geo = adParam.getParam("geo");
		if (!TextUtils.isEmpty(geo))
			params.put("geo", geo);

		String extraContext = adParam.getParam("context");
		if (!TextUtils.isEmpty(extraContext))
			params.put("context", extraContext);
		// The explicit appid parameter wins, then the id from AppInfo2; if both are empty,
		// MIGUAdError(71005) is thrown and requestAd passes it to the listener unchanged.
		String appid = adParam.getParam("appid");
		if (TextUtils.isEmpty(appid))
			appid = AppInfo2.getAppId(context);
		if (TextUtils.isEmpty(appid)) {
			AdLog.error("Ad_Android_SDK", "invalid appid!");
			throw new MIGUAdError(71005);
		}
		params.put("appid", appid);

		return params;
	}

	/**
	 * 处理响应
	 */
	void handleResponse(String response) throws MIGUAdError {
		responseParser.parse(response);
		// Only result code 70200 yields an ad; any other code is passed on as the error code.
		if (70200 == responseParser.resultCode) {
			HtmlAdData htmlAd = new HtmlAdData(responseParser, context,
					adParams, clickRedirectOff);
			
			// Dispatch code 0 carries the ad; code 1 carries an error.
			dispatcher.dispatch(0, htmlAd);
		} else {
			dispatcher.dispatch(1, new MIGUAdError(responseParser.resultCode));
		}
	}

	private String currentTimestamp() {
		return String.valueOf(System.currentTimeMillis() / 1000);
	}

	/**
	 * 请求广告
	 */
	public synchronized void requestAd() {
		// Without a network the listener is told directly and at once, without going through the
		// dispatcher.
		if (!NetworkUtil.isNetworkAvailable(context)) {
			adListener.onAdFailed(new MIGUAdError(71003));
			return;
		}

		// 打印请求信息
		AdLog.debug("Ad_Android_SDK", AdType.BANNER + ", "
				+ adParams.getAdUnitId());
		AdLog.debug("Ad_Android_SDK", AdType.BANNER + " is requesting"
				+ toString());

		// =======check common params
		if (commonParams == null) {
			commonParams = AppInfo2.buildCommonParams(context);
		}

		// =======check request params
		try {
			// The toString round trip makes a copy, so per-request fields never land in the shared
			// commonParams.
			JSONObject requestParams = buildRequestParams(new JSONObject(commonParams.toString()));
			requestParams.put("batch_cnt", "" + 1);

			AdLog.verbose("Ad_Android_SDK", "send:" + requestParams.toString());
			AdLog.record(context, requestParams.toString(),
                    2);
			// =======encode request data
			byte[] data = DataCodec.encode(requestParams
					.toString().getBytes());

			// =======http request
			AdRequest request = new AdRequest();
			request.setMethod(1);
			request.setRequest(ApiConfig.API_URL, null, data);
			request.execute(responseHandler);
		} catch (Exception e) {
			// Exceptions other than MIGUAdError are reported as MIGUAdError(7).
			adListener.onAdFailed(e instanceof MIGUAdError ? (MIGUAdError) e : new MIGUAdError(7));
		}
	}

	public void addParam(String name, String value) {
		adParams.setParam(name, value);
	}

	public void setClickRedirectOff(boolean redirectOff) {
		this.clickRedirectOff = redirectOff;
	}

}
