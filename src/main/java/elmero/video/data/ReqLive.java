/*
 * Request object whose only field is the string nodeid.
 */
package elmero.video.data;

import elmero.proguard.IProguard;

public class ReqLive implements IProguard.ProtectMembers {
	public String nodeid;
}
