/*
 * The parsed body of a generic list response: page info, a title and the list items.
 */
package cn.zendarel.miguhui.common.datamodule;

import elmero.uiframe.proto.PageInfo;

/**
 * 通用列表的后台JSON数据
 * 
 */

public class GeneralListData {
	/**
	 * PageInfo 分页对象
	 */
	public PageInfo pageinfo;
	/**
	 * 标题
	 */
	public String title;
	public Item items[];
}
