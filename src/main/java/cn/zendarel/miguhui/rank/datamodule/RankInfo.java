/*
 * Groups the current rank type, its entry links and rank cards.
 */
package cn.zendarel.miguhui.rank.datamodule;

import cn.zendarel.miguhui.common.datamodule.EntryData;

public class RankInfo {

	public String curtype;
	public EntryData[] entrys;
	public NewRankItem[] ranks;
}
