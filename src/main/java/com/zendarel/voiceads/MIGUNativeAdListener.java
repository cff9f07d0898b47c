package com.zendarel.voiceads;

import java.util.List;

/**
 * 原生广告加载监听。
 */
public interface MIGUNativeAdListener {
    void onADLoaded(List<MIGUNativeAdDataRef> ads);

    void onAdFailed(MIGUAdError error);
}
