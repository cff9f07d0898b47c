/*
 * Holds one parsed card-list page, title, entry, ad, channel and card arrays plus page info,
 * filled by the JSON reader alongside inherited error fields.
 */
package cn.zendarel.miguhui.cardlist.datamodule;

import cn.zendarel.miguhui.common.datamodule.AdvData;
import cn.zendarel.miguhui.common.datamodule.CardData;
import cn.zendarel.miguhui.common.datamodule.EntryData;

import elmero.uiframe.proto.PageInfo;
import elmero.uiframe.proto.UniformErrorResponse;

public class CardListInfos extends UniformErrorResponse {
    public String title;

    public EntryData[] entrys;

    public AdvData[] advs;

    public EntryData[] channels;

    public CardData[] cards;

    public PageInfo pageInfo;
}
