/*
 * One rank tab: display name, type key and icon URL.
 */
package cn.zendarel.miguhui.rank.datamodule;

public class RankTab {

	public String RankTabName;
	public String RankTabType;
	public String RankIconUrl;

}
