/*
 * Stand-in for the WeChat SDK's message (WeChat's SDK can't be had here): title, description,
 * thumbnail and one media object.
 */
package com.tencent.mm.sdk.modelmsg;

public final class WXMediaMessage {
    /** WeChat refuses a thumbnail over 32 KB. */
    static final int THUMB_LENGTH_LIMIT = 32 * 1024;

    public String title;
    public String description;
    public byte[] thumbData;
    public IMediaObject mediaObject;

    public WXMediaMessage() {
    }

    public WXMediaMessage(IMediaObject mediaObject) {
        this.mediaObject = mediaObject;
    }

    boolean checkArgs() {
        if (thumbData != null && thumbData.length > THUMB_LENGTH_LIMIT) {
            return false;
        }
        return mediaObject != null && mediaObject.checkArgs();
    }

    /** What a message carries: text, a page, an image, music or a video. */
    public interface IMediaObject {
        boolean checkArgs();
    }
}
