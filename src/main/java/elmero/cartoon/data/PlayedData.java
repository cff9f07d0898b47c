/*
 * Records one item in the play history: its PlayDataItem, total and watched amounts, and whether
 * it played online or from localFile.
 */
package elmero.cartoon.data;

import elmero.proguard.IProguard;
import elmero.video.db.VideoDbMarker;

public class PlayedData implements IProguard.ProtectMembers, VideoDbMarker{
	/**
	 * The played_type values; a new record defaults to PT_ONLINE.
	 */
	public static final int PT_ONLINE = 0;
	public static final int PT_LOCAL = 1;
	public String localFile;
	public int played_type = PT_ONLINE;
	
	public PlayData.PlayDataItem data = new PlayData.PlayDataItem();
	public long total;
	public long watched;
}
