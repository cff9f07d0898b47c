/*
 * Extends VideoData with the extra fields a detail page carries: a card, activity entries,
 * discounts, a flag, source and director data, a good-rating count, a year and a payment type.
 */
package cn.zendarel.video.itemdata;

import cn.zendarel.miguhui.common.datamodule.CardData;
import cn.zendarel.miguhui.detail.datamodule.ActivityEntry;
import cn.zendarel.miguhui.home.datamodule.DiscountItem;

import elmero.video.db.VideoData;

public class VideoDetailItemDataBean extends VideoData {
    /**
     * A fixed serialVersionUID keeps serialized instances readable while the field layout stays
     * compatible.
     */
    private static final long serialVersionUID = 8083149440865921945L;
    public CardData card;
    public ActivityEntry[] activityentry;
    public DiscountItem[] discount;
    public int vrflag;
    public String sourcename; // 媒资来源
    public String director; // 导演
    public String directorid; // 导演id
    public long upcount; // 好评
    public String year; // 年代
    public String amount; // 付费类型
}
