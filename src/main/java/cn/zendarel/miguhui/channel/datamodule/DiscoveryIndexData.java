/*
 * Parsed response for the discovery tab's second-level entries, with paging and error details from
 * its base type plus a title, recommended adverts, cards and entry links.
 */
package cn.zendarel.miguhui.channel.datamodule;

import cn.zendarel.miguhui.common.datamodule.AdvData;
import cn.zendarel.miguhui.common.datamodule.CardData;
import cn.zendarel.miguhui.common.datamodule.EntryData;

import elmero.uiframe.proto.PageInfo;
import elmero.uiframe.proto.UniformErrorResponse;

/*
 * 用于解析发现tab页面的二级入口
 */
public class DiscoveryIndexData extends UniformErrorResponse{
	
	public PageInfo pageInfo;
	// 标题
	public String title;
	// 推荐
	public AdvData[] advs;

	public CardData[] cards;

	// 入口
	public EntryData[] entrys;
}
