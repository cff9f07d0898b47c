/*
 * One page of music ranking: a title, picture URLs, paging info and song items.
 */
package cn.zendarel.miguhui.rank.datamodule;

import elmero.uiframe.proto.PageInfo;
import elmero.uiframe.proto.UniformErrorResponse;

public class MusicRankData  extends UniformErrorResponse {

	public String title;
	
	public String[] picurl;
	
	public PageInfo pageInfo;
	
	public MusicRankItem[] items;
}
