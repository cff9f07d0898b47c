/*
 * Holds string fields for one product's auth code, ID, type and remaining value.
 */
package elmero.video.data;

public class AuthProductInfo {
	public String authCode;
	public String productID;
	public String productType;
	public String remainvalue;
}
