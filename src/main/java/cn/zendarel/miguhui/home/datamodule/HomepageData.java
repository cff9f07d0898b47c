/*
 * Response model for a home page fetch, holding a title, feed items, ads, entries, cards,
 * channels, a filter URL and the paging fields isend, pageInfo, startpoint and endpoint.
 */
package cn.zendarel.miguhui.home.datamodule;

import cn.zendarel.miguhui.common.datamodule.AdvData;
import cn.zendarel.miguhui.common.datamodule.CardData;
import cn.zendarel.miguhui.common.datamodule.EntryData;

import elmero.uiframe.proto.PageInfo;
import elmero.uiframe.proto.UniformErrorResponse;

public class HomepageData extends UniformErrorResponse {
    public String title;
    public FlowDataItem[] items;
    public AdvData[] advs;
    public EntryData[] entrys;
    public CardData[] cards;
    public String filterurl;
    public int isend;
    public PageInfo pageInfo;
    public int startpoint;
    public int endpoint;
    public EntryData[] channels;
}
