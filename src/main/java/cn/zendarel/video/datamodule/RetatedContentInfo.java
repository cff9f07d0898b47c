/*
 * Related-content result: a title, a link for more results, paging info and the CustomizationItem
 * array to display.
 */
package cn.zendarel.video.datamodule;

import cn.zendarel.miguhui.customization.datamodule.CustomizationItem;

import elmero.uiframe.proto.PageInfo;

public class RetatedContentInfo {
	public String title;
	
	/**
	 * 点击查看更多结果的的链接地址
	 */
	public String moreurl;
	
	/**
	 * 分页信息
	 */
	public PageInfo pageinfo;
	
	/**
	 * 这个是实际输出部分的
	 */
	public CustomizationItem[] items;
}
