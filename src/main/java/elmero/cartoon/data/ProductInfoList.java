/*
 * Wraps the product array that the order-auth and product-query responses carry.
 */
package elmero.cartoon.data;

import elmero.proguard.IProguard;

public class ProductInfoList implements IProguard.ProtectMembers {
	public ProductInfo[] productInfo;
}
