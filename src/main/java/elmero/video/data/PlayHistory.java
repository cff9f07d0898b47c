/*
 * Records one playback: a content string, int duration and position, and string start, end and
 * creation times.
 */
package elmero.video.data;

import elmero.proguard.IProguard;

public class PlayHistory implements IProguard.ProtectMembers{
	public String content;
	public int duration;
	public int position;
	public String startTime;
	public String endTime;
	public String createDate;
}
