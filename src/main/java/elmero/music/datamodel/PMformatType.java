/*
 * Keeps one format entry's name, code and description as strings that start null.
 */
package elmero.music.datamodel;

import elmero.proguard.IProguard;

public class PMformatType implements IProguard.ProtectMembers
{
	
	
	// <name>201</name>
	public String name = null;

	// <code>ok</code>
	public String code = null;

	// <desc></desc>
	public String desc = null;
	
	
}
