/*
 * Moves task results onto the main thread and hands them to the listener: id 0 carries a
 * BootScreenAdData for onAdLoaded, id 2 a MIGUAdError for onAdFailed, and other ids are ignored.
 */
package com.zendarel.voiceads.bussiness.bootscreen;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zendarel.voiceads.MIGUAdError;
import com.zendarel.voiceads.MIGUBootScreenAdListener;

/** 处理开屏任务的结果 **/
public class BootScreenHandler extends Handler {
	
	private MIGUBootScreenAdListener listener;
	
	public BootScreenHandler() {
		super(Looper.getMainLooper());
	}

	public void dispatchResult(int msgId, Object obj) {
//		msgId代表是成功还是失败  obj是一个错误或者对象，对象里面有参数
		sendMessage(obtainMessage(msgId, obj));
	}
	
	/**
	 * Must be set before any result is handled, since handleMessage calls the listener without a
	 * null check.
	 */
	public void setListener(MIGUBootScreenAdListener listener){
		this.listener = listener;
	}

	@Override
	public void handleMessage(Message msg) {
		switch(msg.what) {
		case 0://成功
			BootScreenAdData adDataList = (BootScreenAdData) msg.obj;
			listener.onAdLoaded(adDataList);
			break;
		case 2://失败
			listener.onAdFailed((MIGUAdError) msg.obj);
			break;
		default:
			break;
		}
	}
}
