/*
 * Describes one home-page channel: an id, name, icon and entry address, plus the second-level
 * entries listed under it.
 */
package cn.zendarel.miguhui.channel.datamodule;

import cn.zendarel.miguhui.common.datamodule.EntryData;

import elmero.proguard.IProguard;

public class ChannelEntry implements IProguard.ProtectMembers{
	//频道id，用于区分频道
	public int channelid;
	
	//频道名称
	public String channelname;
	
	//频道标识图片地址
	public String channelicon;
	
	//频道入口地址
	public String channelentry;
	
	//频道包含的二级入口信息
	public EntryData[] entrys;
}
