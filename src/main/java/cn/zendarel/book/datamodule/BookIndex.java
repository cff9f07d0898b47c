/*
 * Response shape for the bookstore home page: a title and filter link, arrays of cards, adverts,
 * entries and entry groups, and paging info, on top of the inherited response fields.
 */
package cn.zendarel.book.datamodule;

import cn.zendarel.miguhui.common.datamodule.AdvData;
import cn.zendarel.miguhui.common.datamodule.CardData;
import cn.zendarel.miguhui.common.datamodule.EntryData;

import elmero.uiframe.proto.PageInfo;
import elmero.uiframe.proto.UniformErrorResponse;

/**
 * 书城首页数据结构
 *
 */
public class BookIndex extends UniformErrorResponse {

    public String title;
    public String filterurl;
    public CardData[] cards;
    public AdvData[] advs;
    public EntryData[] entrys;
    public EntryGroupData[] entrygroups;
    public PageInfo pageInfo;
}
