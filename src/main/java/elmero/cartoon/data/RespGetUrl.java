/*
 * Response holding the content addresses, nested as adressList.adress.
 */
package elmero.cartoon.data;

import elmero.proguard.IProguard;

public class RespGetUrl extends RespBase {
	public static class AdressList implements IProguard.ProtectMembers {
		public Adress[] adress;
	}
	
	public AdressList adressList;
}
