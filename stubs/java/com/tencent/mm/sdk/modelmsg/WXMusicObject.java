/*
 * Stand-in for the WeChat SDK's media object for music (WeChat's SDK can't be had here).
 */
package com.tencent.mm.sdk.modelmsg;

import android.text.TextUtils;

public class WXMusicObject implements WXMediaMessage.IMediaObject {
    public String musicUrl;

    @Override
    public boolean checkArgs() {
        return !TextUtils.isEmpty(musicUrl);
    }
}
