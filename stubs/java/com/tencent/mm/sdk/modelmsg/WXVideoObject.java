/*
 * Stand-in for the WeChat SDK's media object for a video (WeChat's SDK can't be had here).
 */
package com.tencent.mm.sdk.modelmsg;

import android.text.TextUtils;

public class WXVideoObject implements WXMediaMessage.IMediaObject {
    public String videoUrl;

    @Override
    public boolean checkArgs() {
        return !TextUtils.isEmpty(videoUrl);
    }
}
