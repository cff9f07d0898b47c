/*
 * Holds a user's msisdn, provinceID and Status, all as strings.
 */
package elmero.video.data;

import elmero.proguard.IProguard;

public class UserInfo implements IProguard.ProtectMembers{
	public String msisdn;
	public String provinceID;
	public String Status;
}
