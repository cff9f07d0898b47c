/*
 * One group of search results: a type string, a total count, a flag for more results, and the
 * items.
 */
package cn.zendarel.miguhui.search.datamodule;

import cn.zendarel.miguhui.common.datamodule.Item;

import elmero.proguard.IProguard;

/**
 * 
 * 类描述：搜索结果项
 */
public class SearchResult implements IProguard.ProtectMembers {
	/**
	 * 类型
	 */
	public String type;
	/**
	 * 总数据量
	 */
	public int totalcount;
	/**
	 * true:更多
	 */
	public boolean moreurl;
	public Item[] items;
}
