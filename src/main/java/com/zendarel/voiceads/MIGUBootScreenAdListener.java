package com.zendarel.voiceads;

/**
 * 开屏广告加载监听：onAdLoaded with the loaded ads, onAdFailed with the error.
 */
public interface MIGUBootScreenAdListener {
    void onAdLoaded(MIGUBootScreenAdDataRef adData);

    void onAdFailed(MIGUAdError error);
}
