package com.zendarel.voiceads;

/**
 * 开屏广告的一条广告：content getters, exposure and click reporting, and its tracking URLs.
 */
public abstract class MIGUBootScreenAdDataItemRef extends MIGUAdDataRef implements MIGUAdDataEvent {
    public abstract String getClickURL();

    public abstract String getImprURL();
}
