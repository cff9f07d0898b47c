package com.zendarel.voiceads;

import android.view.View;

/**
 * 原生信息流广告接口
 * 
 */
public abstract class MIGUNativeAdDataRef extends MIGUAdDataRef implements
		MIGUAdDataEvent {

	/**
	 * 表示广告被点击
	 */
	public abstract void onClicked(int downX, int downY, int upX,
			int upY, View v);

}
