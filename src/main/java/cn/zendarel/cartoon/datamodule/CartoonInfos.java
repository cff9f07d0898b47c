/*
 * A page of cartoon entries with its paging info, plus the uniform error fields.
 */
package cn.zendarel.cartoon.datamodule;

import elmero.uiframe.proto.PageInfo;
import elmero.uiframe.proto.UniformErrorResponse;

public class CartoonInfos extends UniformErrorResponse{

    public PageInfo pageInfo;
    public CartoonData[] items;

}
