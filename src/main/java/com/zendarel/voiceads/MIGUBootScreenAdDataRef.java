package com.zendarel.voiceads;

import java.util.List;

import org.json.JSONArray;

/**
 * 开屏广告数据：the ad items of one load plus the image cache list.
 */
public abstract class MIGUBootScreenAdDataRef {
    public abstract List<MIGUBootScreenAdDataItemRef> getBootScreenAdDataItems();

    public abstract JSONArray getImageCache();
}
