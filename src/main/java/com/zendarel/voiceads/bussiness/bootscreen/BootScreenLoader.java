/*
 * Entry point for boot-screen ads: it holds the request parameters and settings. Each requestAds
 * call creates a fresh BootScreenAdTask that copies the current timeout, placement, extras and
 * redirect flag. Results reach the listener through one BootScreenHandler created in the
 * constructor.
 */
package com.zendarel.voiceads.bussiness.bootscreen;

import android.content.Context;
import android.os.Bundle;

import com.zendarel.voiceads.MIGUBootScreenAdListener;
import com.zendarel.voiceads.bussiness.AdEnums;
import com.zendarel.voiceads.core.AdParams;

public class BootScreenLoader {
	protected Context context;
	protected AdParams adRequest;
	
	private BootScreenAdTask adTask = null;
	private BootScreenHandler handler;
	private MIGUBootScreenAdListener listener;
	private long timeoutMillis = 1500;
	private String placementId = null;
	private Bundle extras = null;
	private boolean redirectAllowed = false;// true: redirect landing pages are returned by getLandingUrl instead of opened on click; default false

	public BootScreenLoader(Context context, String productId,
			MIGUBootScreenAdListener listener) {
		adRequest = new AdParams(context, AdEnums.AdType.BOOTSCREEN, productId);
		this.context = context;
		this.listener = listener;
		this.handler = new BootScreenHandler();
		handler.setListener(this.listener);
	}
	
	/**
	 * Setters affect only later calls, because each task copies the values when it is made; count
	 * is sent as batch_cnt.
	 */
	public void requestAds(int count) {
		this.adTask = new BootScreenAdTask(this.context, this.adRequest, this.handler,redirectAllowed);
		this.adTask.setTimeout(this.timeoutMillis);
		this.adTask.setPlacementId(this.placementId);
		this.adTask.setExtras(this.extras);
		this.adTask.request(count);
	}
	
	public void setExtras(Bundle extras) {
		this.extras = extras;
	}
	
	public void setPlacementId(String placementId) {
		this.placementId = placementId;
	}
	
	/** add param **/
	public void addParam(String paramKey, String paramValue) {
		// Stored in the AdParams shared by every task, so a key stays in effect for all later
		// requests.
		adRequest.put(paramKey, paramValue);
	}
	
	/** true: redirect landing pages are returned by getLandingUrl instead of opened on click; default false */
	public void setRedirectAllowed(boolean redirectAllowed) {
		this.redirectAllowed = redirectAllowed;
	}
}
