/*
 * Topic item list response that adds paging info, an item array and a title to the common
 * error-response fields.
 */
package cn.zendarel.miguhui.topic.datamodule;

import cn.zendarel.miguhui.common.datamodule.Item;

import elmero.uiframe.proto.PageInfo;
import elmero.uiframe.proto.UniformErrorResponse;

public class TopicItemInfos extends UniformErrorResponse {
    public PageInfo pageinfo;

    public Item[] items;

    public String title;
}
