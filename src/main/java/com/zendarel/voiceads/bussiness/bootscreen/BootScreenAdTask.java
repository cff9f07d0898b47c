/*
 * Builds and sends one boot-screen ad request and turns the reply into results on the handler.
 * request checks the network, copies the shared common parameters, adds per-request keys in
 * buildParams, encodes the JSON with DataCodec and posts it. The reply comes back through
 * BootScreenCallback, which calls handleResponse. Results reach the listener only through
 * resultHandler.dispatchResult, with id 0 for data or 2 for a MIGUAdError.
 */
package com.zendarel.voiceads.bussiness.bootscreen;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.zendarel.voiceads.MIGUAdError;
import com.zendarel.voiceads.MIGUBootScreenAdDataItemRef;
import com.zendarel.voiceads.bussiness.AdEnums;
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

public class BootScreenAdTask {
	
	protected Context context;
	protected AdParams adRequest;
	private NativeResponseParser requester;
	BootScreenHandler resultHandler;
	/**
	 * Built once from AppInfo2 and shared by every task. buildParams adds its keys to a per-request
	 * copy of this object.
	 */
	private static JSONObject commonParams = null;
	/**
	 * Checked by the callback and by handleResponse; while it is true, replies and errors are
	 * dropped without dispatch.
	 */
	volatile Boolean finished = false;
	/**
	 * Request timeout in milliseconds, 1500 unless setTimeout is called before request; it is
	 * narrowed to int when applied.
	 */
	private long timeoutMillis = 1500;
	private String placementId = null;
	private Bundle extras = null;
	private boolean redirectAllowed = false;// true: redirect landing pages are returned by getLandingUrl instead of opened on click; default false
	
	public BootScreenAdTask(Context context, AdParams adRequest, BootScreenHandler handler,boolean redirectAllowed) {
		this.adRequest = adRequest;
		this.context = context;
		requester = new NativeResponseParser(context);
		this.resultHandler = handler;
		this.redirectAllowed = redirectAllowed;
	}
	
	private String timestamp() {
		// Whole seconds since the epoch, e.g. 1700000000123 ms becomes "1700000000".
		return String.valueOf((System.currentTimeMillis()/1000));
	}
	
	/**
	 * Mutates and returns base; adw and adh are sent empty. The appid comes from the ad params
	 * first and from AppInfo2 second; if both are empty it throws MIGUAdError 71005, which request
	 * passes to the handler unchanged.
	 */
	private JSONObject buildParams(JSONObject base) throws Exception {
		base.put("adunitid", adRequest.getAdUnitId());
		base.put("adw", "");
		base.put("adh", "");
		base.put("isboot", adRequest.isBoot());
		base.put("ts", timestamp());
		base.put("ext", adRequest.get("ext"));
		String context = adRequest.get("context");
		if (!TextUtils.isEmpty(context)) {
			base.put("context", context);
		}

		String geo = adRequest.get("geo");
		if (!TextUtils.isEmpty(geo)) {
			base.put("geo", geo);
		}
		
		String appid = adRequest.get("appid");		
		if (TextUtils.isEmpty(appid)) {
			appid = AppInfo2.getAppId(this.context);
		}
		
		// check appid
		if(TextUtils.isEmpty(appid)) {
			AdLog.error("Ad_Android_SDK", "invalid appid!");
			throw new MIGUAdError(71005);
		}
		
		base.put("appid", appid);
		return base;
	}
	
	final void handleResponse(String response) throws MIGUAdError {
		requester.parse(response);
		if (!finished) {
			// 70200 is the success code; any other result code becomes the MIGUAdError sent to the
			// listener.
			if (70200 == requester.resultCode){
				//成功
				BootScreenAdData data = new BootScreenAdData();
				List<MIGUBootScreenAdDataItemRef> items = new ArrayList<MIGUBootScreenAdDataItemRef>();
				
				try {
					// One item per entry in the ads array; a non-object entry aborts the whole
					// batch and dispatches error 7 instead of a partial list.
					for (int i = 0; i < requester.ads.length(); i++) {
						items.add(new BootScreenAdItem(requester.ads.getJSONObject(i), context, adRequest, resultHandler, placementId, extras,redirectAllowed));
					}
					data.imageCache = requester.imageCache;
					data.items = items;
					resultHandler.dispatchResult(0, data);
				} catch (JSONException e) {
					e.printStackTrace();
					MIGUAdError error = new MIGUAdError(7);
					resultHandler.dispatchResult(2, error);
				}
			}else{
				MIGUAdError error = new MIGUAdError(requester.resultCode);
				resultHandler.dispatchResult(2, error);
			}
		}
	}
	
	AdRequest.HttpCallback callback = new BootScreenCallback(this);

	public synchronized void request(int batch_cnt){//获取广告
		if(!NetworkUtil.isNetworkAvailable(context)){//Indicate network is unavailable.
			MIGUAdError error = new MIGUAdError(71003);
			resultHandler.dispatchResult(2, error);
			return;
		}
		
		AdLog.debug("Ad_Android_SDK", AdEnums.AdType.NATIVE + ", " + adRequest.getAdUnitId());
		AdLog.debug("Ad_Android_SDK", AdEnums.AdType.NATIVE + " is requesting"+toString());

		JSONObject base;
		// Locking on the class makes the lazy build of the shared commonParams happen once across
		// all tasks.
		synchronized (BootScreenAdTask.class) {
			if (commonParams == null) {
				commonParams = AppInfo2.getCommonParams(context);
			}
			base = commonParams;
		}

		try {
			// Copying through toString keeps buildParams from writing per-request keys into the
			// shared object.
			JSONObject params = buildParams(new JSONObject(base.toString()));
			// batch_cnt is sent as text, e.g. 3 becomes "3".
			params.put("batch_cnt", batch_cnt+"");
			AdLog.verbose("Ad_Android_SDK", "send:" + params.toString());
			byte [] data = DataCodec.encode(params.toString().getBytes());
			AdRequest request = new AdRequest();
			request.setMethod(1);
			request.post(ApiConfig.REQ_URL, null, data);
			request.setTimeout((int)timeoutMillis);
			request.setCallback(callback);
		} catch (Exception e) {
			e.printStackTrace();
			// Errors thrown as MIGUAdError keep their code, such as 71005 from buildParams;
			// anything else becomes 7.
			MIGUAdError error = (e instanceof MIGUAdError) ? (MIGUAdError) e : new MIGUAdError(7);
			resultHandler.dispatchResult(2, error);
		}
	}
	
	public void setTimeout(long timeoutMillis){
		this.timeoutMillis = timeoutMillis;
	}
	
	public void setExtras(Bundle extras) {
		this.extras = extras;
	}
	
	public void setPlacementId(String placementId) {
		this.placementId = placementId;
	}
}
