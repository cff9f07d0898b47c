/*
 * Carries a song's name, singer, picture URL, lyrics, up to four download URLs and file size, all
 * as strings. print logs every field, with filesize logged before durl2 to durl4.
 */
package elmero.music.datamodel;

import elmero.proguard.IProguard;
import elmero.util.AspLog;

public class PMusicUrlItem implements IProguard.ProtectMembers
{
	public String songname;
	
	public String singername;
	
	public String picurl;
	
	public String lrc;
	
	public String durl;
	
	public String durl2;
	
	public String durl3;
	
	public String durl4;
	
	public String filesize;
	
	public void print()
	{
		AspLog.v("PMusicUrlItem", "songname="+ songname);
		AspLog.v("PMusicUrlItem", "singername="+ singername);
		AspLog.v("PMusicUrlItem", "picurl="+ picurl);
		AspLog.v("PMusicUrlItem", "lrc="+ lrc);
		AspLog.v("PMusicUrlItem", "durl="+ durl);
		AspLog.v("PMusicUrlItem", "filesize="+ filesize);
		AspLog.v("PMusicUrlItem", "durl2="+ durl2);
		AspLog.v("PMusicUrlItem", "durl3="+ durl3);
		AspLog.v("PMusicUrlItem", "durl4="+ durl4);
	}
}
