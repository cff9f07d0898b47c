/*
 * Plain holder pairing a live flag with a detail item type, which the constants name as chapter,
 * single or live variants.
 */
package cn.zendarel.video.datamodule;

public class WimoInfo {
    public static final int DETAIL_TYPE_VIDEO_CHAPTER = 0;
    public static final int DETAIL_TYPE_VIDEO_SINGLE = 1;
    public static final int DETAIL_TYPE_CARTOON_CHAPTER = 2;
    public static final int DETAIL_TYPE_CARTOON_SINGLE = 3;
    public static final int DETAIL_TYPE_LIVE = 4;
    public boolean isLive = false;
    /**
     * Meant to hold one of the DETAIL_TYPE constants; defaults to 0, DETAIL_TYPE_VIDEO_CHAPTER.
     */
    public int detailItemType;
}
