/*
 * A behavior-free holder that groups page info with arrays of ads, cards and entries. Every field
 * stays null until something assigns it.
 */
package cn.zendarel.miguhui.category.itemdata;

import cn.zendarel.miguhui.common.datamodule.AdvData;
import cn.zendarel.miguhui.common.datamodule.CardData;
import cn.zendarel.miguhui.common.datamodule.EntryData;

import elmero.uiframe.proto.PageInfo;

/**
 * 视频分类的发现根视图数据
 */
public class VideoCategoryIndexData {
    public PageInfo    pageInfo;
    public AdvData[]   advs;
    public CardData[]  cards;
    public EntryData[] entrys;
}
