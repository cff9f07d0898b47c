/*
 * Pairs a head and a body; getOrderedFieldNames returns the field order "Head" then "Body".
 */
package elmero.video.data;

import elmero.proguard.IProguard;

public class Request implements IProguard.ProtectMembers{
	public RequestHead Head;
	public AuthBody Body;
	public String[] getOrderedFieldNames(){
		return new String[]{
			"Head",
			"Body",
		};
	}
}
