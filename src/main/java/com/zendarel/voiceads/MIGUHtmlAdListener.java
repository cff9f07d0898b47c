package com.zendarel.voiceads;

/**
 * 链接广告加载监听。
 */
public interface MIGUHtmlAdListener {
    void onAdReceive(MIGUHtmlAdDataRef ad);

    void onAdFailed(MIGUAdError error);
}
