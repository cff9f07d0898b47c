/*
 * Plain entry with id, name, description, icon url and url; all fields default to null.
 */
package elmero.cartoon.db;

public class CartoonLargeUnionData {
	public String iconUrl; 
	public String name;
	public String description;
	public String id;
	public String url;
}
