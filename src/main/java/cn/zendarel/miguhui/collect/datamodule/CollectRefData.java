/*
 * Pairs each content type key with its display name by array index, so both arrays must keep the
 * same length and order.
 */
package cn.zendarel.miguhui.collect.datamodule;

public class CollectRefData {
    
    public final static String[] SEARCH_TYPES = { "video", "comic", "cartoon", "music",
        "songmenu", "read", "live" };

    public final static String[] SEARCH_TYPE_NAMES = { "视频", "漫画", "动画", "单曲", "歌单", "阅读", "直播" };
}
