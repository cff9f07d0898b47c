/*
 * A page of AuthorData items with paging info and tokens, extending UniformErrorResponse.
 */
package cn.zendarel.book.datamodule;

import elmero.uiframe.proto.PageInfo;
import elmero.uiframe.proto.UniformErrorResponse;

/**
 * 作者分页
 *
 */
public class Authors extends UniformErrorResponse{
    
    public AuthorData[] items;
    public PageInfo pageInfo;
    public String tokens;
}
