/*
 * Gathers the request identifier strings as public constants, each naming one server request such
 * as an index page, a list, a detail page or an order query. All values but videostraight end in
 * an underscore and a v-number. Because they are compile-time constants, Java copies their values
 * into the code that uses them, so changing one needs that code recompiled.
 */
package cn.zendarel.miguhui.common.datamodule;

public final class RequestID {
	public static final String RequestID_MiguIndex = "miguhui_index_v5";
	public static final String RequestID_QueryOrder = "queryorder_v1";
	public static final String RequestID_QueryOrder_VR = "videostraight";
	public static final String RequestID_InfoList = "infolist_v1";
	public static final String RequestID_VideoIndex = "video_index_v2";
	public static final String RequestID_CartoonIndex = "cartoon_index_v2";
	public static final String RequestID_BookIndex = "book_index_v2";
	public static final String RequestID_GameIndex = "game_index_v2";
	public static final String RequestID_MusicIndex = "music_index_v2";
	public static final String RequestID_LiveIndex = "live_index_v1";
	public static final String RequestID_RankDetail = "rankdetail_v2";
	public static final String RequestID_SongMenuDetail = "songmenudetail_v2";
	public static final String RequestID_DiscoveryIndex = "discovery_index_v1";
	public static final String RequestID_DiscoveryTopic = "discovery_topic_v2";
	public static final String RequestID_RankList = "ranklist_v2";
	public static final String RequestID_ChannelIndex = "channelindex_v2";
	public static final String RequestID_LiveDetail = "livedetail_v1";
	public static final String RequestID_PanicBuy = "panic_buy_discount_v1";
}
