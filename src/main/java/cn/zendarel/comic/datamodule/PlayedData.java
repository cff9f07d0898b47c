/*
 * Playback history entry that marks the record as online or local, with its play item, watched and
 * total counts and a local file path.
 */
package cn.zendarel.comic.datamodule;

import elmero.proguard.IProguard;

public class PlayedData implements IProguard.ProtectMembers {
	public static final int PT_ONLINE = 0;// 在线
	public static final int PT_LOCAL = 1;// 本地
	/**
	 * Starts as PT_ONLINE unless it is set to PT_LOCAL.
	 */
	public int played_type = PT_ONLINE;

	public PlayData.PlayDataItem data = new PlayData.PlayDataItem();
	public long watched;
	public long total;
	public String localFile; // 文件路径
}
