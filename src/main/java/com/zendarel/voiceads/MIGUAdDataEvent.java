package com.zendarel.voiceads;

import android.view.View;

/**
 * 广告交互事件回调接口
 *
 */
public interface MIGUAdDataEvent {
    /**
     * 广告内容被展现时的回调函数
     */
    void onExposured(View view);

    /**
     * 广告内容被点击时的回调函数
     */
    void onClick(View view);

}
