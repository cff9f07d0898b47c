/*
 * Wraps the array of top-level channel entries shown on the home page.
 */
package cn.zendarel.miguhui.channel.datamodule;

import elmero.proguard.IProguard;

public class HomePageChannelInfo implements IProguard.ProtectMembers{
	// 首页一级入口数据
	public ChannelEntry[] channelentrys;
}
