/*
 * Plain model of one definition option: its type code, name and URL.
 */
package elmero.cartoon.order;

import elmero.proguard.IProguard;

public class Definition implements IProguard.ProtectMembers {
	public int type;
	public String name;
	public String url;
}
