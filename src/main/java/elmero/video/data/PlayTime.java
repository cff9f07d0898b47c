package elmero.video.data;

import elmero.proguard.IProguard;

/**
 * The played amount starts at 0 and duration starts at -1 until set.
 */
public class PlayTime implements IProguard.ProtectMembers{
	public int played = 0;
	public int duration = -1;
}
