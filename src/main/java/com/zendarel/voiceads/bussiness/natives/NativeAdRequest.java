/*
 * Builds and sends a native ad request for a number of ads and delivers the parsed list through a
 * NativeAdDispatcher. requestAds checks the network, builds the app-level common parameters once
 * in a static field shared by every instance, copies them and adds per-request fields. It encodes
 * the JSON and posts it with NativeResponseHandler as the callback, which calls back into
 * handleResponse. handleResponse wraps each returned ad object in a NativeAdData.
 * setClickRedirectOff is read when the response is handled, and addParam must come before
 * requestAds.
 */
package com.zendarel.voiceads.bussiness.natives;

import android.content.Context;
import android.text.TextUtils;

import com.zendarel.voiceads.MIGUAdError;
import com.zendarel.voiceads.MIGUNativeAdListener;
import com.zendarel.voiceads.bussiness.AdEnums.AdType;
import com.zendarel.voiceads.core.ApiConfig;
import com.zendarel.voiceads.core.AdParams;
import com.zendarel.voiceads.core.AppInfo2;
import com.zendarel.voiceads.core.NativeResponseParser;
import com.zendarel.voiceads.utils.AdLog;
import com.zendarel.voiceads.utils.AdRequest;
import com.zendarel.voiceads.utils.DataCodec;
import com.zendarel.voiceads.utils.NetworkUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 原生广告请求
 * 
 */
public class NativeAdRequest {
	/** 应用级的公参，初始化为null */
	private static JSONObject commonParams = null;

	/**
	 * These instance fields follow HtmlAdRequest's, except that commonParams is a static field
	 * separate from the banner one.
	 */
	protected Context context;
	protected AdParams adParams;
	private MIGUNativeAdListener adListener;
	private NativeResponseParser responseParser;
	/**
	 * Package-private so NativeResponseHandler can dispatch errors through it.
	 */
	NativeAdDispatcher dispatcher;

	// request option
	/** 是否禁用点击过程中的页面跳转 */
	private boolean clickRedirectOff = false;

	AdRequest.HttpCallback responseHandler = new NativeResponseHandler(this);

	public NativeAdRequest(Context context, String adUnitId,
			MIGUNativeAdListener adListener) {
		this.adParams = new AdParams(context, AdType.NATIVE, adUnitId);
		this.context = context;
		this.adListener = adListener;
		this.responseParser = new NativeResponseParser(this.context);

		dispatcher = new NativeAdDispatcher();
		dispatcher.setListener(this.adListener);
	}

	private String currentTimestamp() {
		return String.valueOf(System.currentTimeMillis() / 1000);
	}

	/**
	 * 生成请求参数
	 */
	private JSONObject buildRequestParams(JSONObject params) throws Exception {
		// Writes into and returns the given object; requestAds passes a per-request copy of
		// commonParams. geo and context are added only when non-empty. Unlike banners,
		// js_call_native is not sent.
		AdParams adParam = adParams;
		// Writes into and returns the given object; geo and context are added only when non-empty,
		// and js_call_native is not sent.
		params.put("adunitid", adParam.getAdUnitId());
		params.put("adw", "");
		params.put("adh", "");
		params.put("isboot", adParam.getBootFlag());

		params.put("ts", currentTimestamp());
		params.put("ext", adParam.getParam("ext"));
		String geo = adParam.getParam("geo");
		if (!TextUtils.isEmpty(geo))
			params.put("geo", geo);

		String extraContext = adParam.getParam("context");
		if (!TextUtils.isEmpty(extraContext))
			params.put("context", extraContext);
		// The explicit appid wins, then the id from AppInfo2; if both are empty, 71005 is thrown
		// and reaches the listener unchanged.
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
		// Only result code 70200 yields ads; any other code is dispatched as the error.
		if (70200 == responseParser.resultCode) {
			List<NativeAdData> adList = new ArrayList<NativeAdData>();
			try {
				// An empty ads array is dispatched as a successful empty list.
				for (int i = 0; i < responseParser.ads.length(); i++) {
					NativeAdData nativeAd = new NativeAdData(
							responseParser.ads.getJSONObject(i), context,adParams, clickRedirectOff);
					adList.add(nativeAd);
				}
				dispatcher.dispatch(0, adList);
			} catch (JSONException e) {
				e.printStackTrace();
				MIGUAdError errorResponse = new MIGUAdError(
						7);
				dispatcher.dispatch(1, errorResponse);
			}
		} else {
			MIGUAdError errorResponse = new MIGUAdError(responseParser.resultCode);
			dispatcher.dispatch(1, errorResponse);
		}

	}

	/**
	 * 请求广告
	 * 
	 * @param num 请求的广告数量
	 */
	public synchronized void requestAds(int num) {
		// Without a network the listener is told directly, without going through the dispatcher.
		if (!NetworkUtil.isNetworkAvailable(context)) {
			adListener.onAdFailed(new MIGUAdError(71003));
			return;
		}

		// 打印请求信息
		AdLog.debug("Ad_Android_SDK", AdType.NATIVE + ", "
				+ adParams.getAdUnitId());
		AdLog.debug("Ad_Android_SDK", AdType.NATIVE + " is requesting"
				+ toString());

		// =======check common params
		if (commonParams == null) {
			commonParams = AppInfo2.buildCommonParams(context);
		}

		// =======check request params
		try {
			// The toString round trip makes a copy, so per-request fields never reach the shared
			// commonParams.
			JSONObject requestParams = buildRequestParams(new JSONObject(commonParams.toString()));
			// The count is sent as text, e.g. num 3 gives "3".
			requestParams.put("batch_cnt", "" + num);

			AdLog.verbose("Ad_Android_SDK", "send:" + requestParams.toString());

			// =======encode request data
			byte[] data = DataCodec.encode(requestParams
					.toString().getBytes());

			// =======http request
			AdRequest request = new AdRequest();
			request.setMethod(1);
			request.setRequest(ApiConfig.API_URL, null, data);
			request.execute(responseHandler);
		} catch (Exception e) {
			e.printStackTrace();
			// Exceptions other than MIGUAdError become MIGUAdError(7).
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
