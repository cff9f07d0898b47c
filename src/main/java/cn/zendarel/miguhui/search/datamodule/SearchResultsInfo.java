/*
 * Top-level search response: result groups by type, flat items, recommended items, a tokens string
 * and paging info.
 */
package cn.zendarel.miguhui.search.datamodule;

import cn.zendarel.miguhui.common.datamodule.Item;

import elmero.proguard.IProguard;
import elmero.uiframe.proto.PageInfo;

/**
 * 
 * 类描述：搜索结果信息
 */
public class SearchResultsInfo implements IProguard.ProtectMembers {
	public SearchResult[] results;
	public String tokens;
	public Item[] recommendItems;
	public Item[] items;
	public PageInfo pageInfo;
}
