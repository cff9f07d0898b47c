/*
 * Response header holding only MsgType and Version strings, neither initialized here.
 */
package elmero.video.data;

import elmero.proguard.IProguard;

public class ResponseHead implements IProguard.ProtectMembers{
	public String MsgType;
	public String Version;
}
