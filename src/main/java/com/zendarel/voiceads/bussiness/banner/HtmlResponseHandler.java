/*
 * Receives the HTTP result for an HtmlAdRequest and routes it back to its owner. A body is decoded
 * as UTF-8 and passed to the owner's handleResponse. Transport errors and failures while handling
 * become MIGUAdError values dispatched with code 1 through the owner's dispatcher.
 */
package com.zendarel.voiceads.bussiness.banner;

import com.zendarel.voiceads.MIGUAdError;
import com.zendarel.voiceads.utils.AdLog;
import com.zendarel.voiceads.utils.AdRequest;

import org.apache.http.util.EncodingUtils;

class HtmlResponseHandler implements AdRequest.HttpCallback {
	final HtmlAdRequest owner;
	HtmlResponseHandler(HtmlAdRequest o) {this.owner=o;}

	@Override
	public void onDataReceived(byte[] data) {
	}

	@Override
	public void onError(Exception e, int errorCode) {
		// The transport's error code is used unchanged as the ad error code.
		MIGUAdError error = new MIGUAdError(errorCode);
		
		owner.dispatcher.dispatch(1, error);
	}
	
	@Override
	public void onSuccess(byte[] body) {
		if (body != null) {
			try {
				owner.handleResponse(EncodingUtils.getString(body, "utf-8"));
			} catch (MIGUAdError e) {
				owner.dispatcher.dispatch(1, e);
			} catch (Exception e) {
				MIGUAdError error = new MIGUAdError(
						71003);
				owner.dispatcher.dispatch(1, error);
				e.printStackTrace();
			}
		} else {
			// A null body is only logged; the listener hears nothing unless logging itself throws.
			try {
				AdLog.error("Ad_Android_SDK",
						"Invalid response data!");
			} catch (Exception e) {
				MIGUAdError error = new MIGUAdError(
						71003);
				owner.dispatcher.dispatch(1, error);
				e.printStackTrace();
			}
		}
	}

}
