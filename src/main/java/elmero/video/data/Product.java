/*
 * Holds a product's string ID, type and name, and its int price.
 */
package elmero.video.data;

import elmero.proguard.IProguard;

public class Product implements IProguard.ProtectMembers{
	public String productID;
	public String type;
	public int price;
	public String name;
}
