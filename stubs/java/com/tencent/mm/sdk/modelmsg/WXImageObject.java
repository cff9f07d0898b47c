/*
 * Stand-in for the WeChat SDK's media object for an image (WeChat's SDK can't be had here).
 */
package com.tencent.mm.sdk.modelmsg;

import android.text.TextUtils;

public class WXImageObject implements WXMediaMessage.IMediaObject {
    public String imageUrl;

    @Override
    public boolean checkArgs() {
        return !TextUtils.isEmpty(imageUrl);
    }
}
