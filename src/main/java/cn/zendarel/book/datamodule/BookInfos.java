/*
 * One page of book items with filter groups and paging info. It also carries topic fields (title,
 * subscribe and unsubscribe links, subscribed flag, BookLabelData detail), a single BookInfo, a
 * short intro, audio-book ordering and fee text, and a collect count, over the inherited response
 * fields.
 */
package cn.zendarel.book.datamodule;

import cn.zendarel.miguhui.common.datamodule.FilterGroup;
import cn.zendarel.miguhui.common.datamodule.Item;

import elmero.uiframe.proto.PageInfo;
import elmero.uiframe.proto.UniformErrorResponse;

/**
 * 获取包含分页信息的书籍清单
 *
 */
public class BookInfos extends UniformErrorResponse {

    public Item[] items;
    public PageInfo pageInfo;
    /**
     * filter参数
     */
    public FilterGroup[] filters;
    /**
     * 标题
     */
    public String title;
    /**
     * 订阅专题URL
     */
    public String subscribeUrl;
    /**
     * 退订专题URL
     */
    public String unsubscribeUrl;
    /**
     * 是否已订阅
     */
    public boolean subscribed;
    /**
     * 专题信息
     */
    public BookLabelData detail;
    /**
     * 书籍对象
     */
    public BookInfo bookSubject;    
    /**
     * 微简介
     */
    public String intro;
    /**
     * 有声书(是否按部订购)
     */
    public boolean isOrder;
    /**
     * 有声书(计费描述)
     */
    public String feeDescription;
    /**
     * 主播收藏数量
     */
    public long collectCount;
   
}
