/*
 * Receives the HTTP outcome of a BootScreenAdTask and passes it on: errors become MIGUAdError
 * results, and bodies are decoded as UTF-8 and handed to handleResponse. Both paths do nothing
 * once the task is finished.
 */
package com.zendarel.voiceads.bussiness.bootscreen;

import com.zendarel.voiceads.MIGUAdError;
import com.zendarel.voiceads.utils.AdLog;
import com.zendarel.voiceads.utils.AdRequest;

import org.apache.http.util.EncodingUtils;

class BootScreenCallback implements AdRequest.HttpCallback {
	final BootScreenAdTask task;
	
	BootScreenCallback(BootScreenAdTask task) {
		this.task = task;
	}

	@Override
	public void onError(Exception e, int errorCode) {
		//任务已结束
		if(task.finished){
			return;
		}
		//任务未结束
		MIGUAdError error = new MIGUAdError(errorCode);
		task.resultHandler.dispatchResult(2, error);
	}

	@Override
	public void onResponse(byte[] responseBody) {
		if(task.finished){
			return;
		}
		try {
			// A null body is only logged, so the listener gets no result for it.
			if (responseBody == null) {
				AdLog.error("Ad_Android_SDK", "Invalid response data!");
			} else {
				String body = EncodingUtils.getString(responseBody, "utf-8");
				task.handleResponse(body);
			}
		} catch (MIGUAdError attached) {
			task.resultHandler.dispatchResult(2, attached);
		} catch (final Exception e) {
			//默认 请求失败
			MIGUAdError error = new MIGUAdError(71003);
			task.resultHandler.dispatchResult(2, error);
			
			e.printStackTrace();
		}
	}

	@Override
	public void onProgress(byte[] progressData) {
		
	}

}
