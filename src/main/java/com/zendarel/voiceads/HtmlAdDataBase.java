package com.zendarel.voiceads;

/**
 * Html广告的上报接口：the app calls reportExposure when the ad shows and reportClick on a tap.
 */
public interface HtmlAdDataBase {
    void reportExposure();

    void reportClick();
}
