/*
 * One page of cartoon ranking results with ad image, paging info and items.
 */
package cn.zendarel.miguhui.rank.datamodule;

import elmero.uiframe.proto.PageInfo;
import elmero.uiframe.proto.UniformErrorResponse;

public class CartoonRankInfos extends UniformErrorResponse  {

	public String adImage;
	
	public PageInfo pageInfo;
	
	public CartoonRankData[] items;
}
