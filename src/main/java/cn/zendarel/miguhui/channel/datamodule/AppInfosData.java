/*
 * Holds one parsed tab-page response: tab categories, the tab shown first, its items, a title,
 * paging and error details.
 */
package cn.zendarel.miguhui.channel.datamodule;

import cn.zendarel.miguhui.common.datamodule.Item;

import elmero.uiframe.proto.PageInfo;
import elmero.uiframe.proto.UniformErrorResponse;

public class AppInfosData extends UniformErrorResponse {
	public PageInfo pageInfo;
	
	public TopBarTabInfo[] cateinfos;

	public Item[] items;
	
	public String title;
	public String curcate;
	public int defaultTab;
}
