/*
 * Topic index response that adds paging info, item and card arrays, a title and an icon URL to the
 * common error-response fields.
 */
package cn.zendarel.miguhui.topic.datamodule;

import cn.zendarel.miguhui.common.datamodule.CardData;
import cn.zendarel.miguhui.common.datamodule.Item;

import elmero.uiframe.proto.PageInfo;
import elmero.uiframe.proto.UniformErrorResponse;

public class TopicIndexInfos extends UniformErrorResponse {
    public PageInfo pageinfo;

    public Item[] items;

    public CardData[] cards;

    public String title;

    public String iconurl;

}
