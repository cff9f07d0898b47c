/*
 * One programme entry with content id, name, URLs, subscription flag, begin and end play times,
 * and subscribe codes 1 and 2.
 */
package elmero.video.db;

import elmero.proguard.IProguard;

public class ProgramData implements IProguard.ProtectMembers {
    public static final int TYPE_SUB = 1;
    public static final int TYPE_UNSUB = 2;
    public String contentid;
    public String url;
	public String suburl;
	public boolean subscribed;
    public String xmldata;
    public String contentName;
    public long playbegintime;
    public long playendtime;
}
