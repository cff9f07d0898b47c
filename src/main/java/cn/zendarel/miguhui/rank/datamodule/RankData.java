/*
 * One page of a generic ranking with a title, picture and jump URL arrays, paging info and items.
 */
package cn.zendarel.miguhui.rank.datamodule;

import cn.zendarel.miguhui.common.datamodule.Item;

import elmero.uiframe.proto.PageInfo;
import elmero.uiframe.proto.UniformErrorResponse;

public class RankData extends UniformErrorResponse {

	public String title;
	
	public String[] picurls;
	
	public PageInfo pageInfo;
	
	public Item[] items;
	
	public String[] jumpurls;
}
