/*
 * A page of BookLabelData items with paging info, over the inherited response fields.
 */
package cn.zendarel.book.datamodule;

import elmero.uiframe.proto.PageInfo;
import elmero.uiframe.proto.UniformErrorResponse;

/**
 * 专区分页
 * 
 */
public class BookLabels extends UniformErrorResponse{

    public BookLabelData[] items;
    public PageInfo pageInfo;
    
}
