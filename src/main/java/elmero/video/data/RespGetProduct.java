/*
 * Product response: the Product entries sit in products.product, with a separate desc string
 * beside them.
 */
package elmero.video.data;

import elmero.proguard.IProguard;

public class RespGetProduct extends RespBase {
    public Products products;
    public String desc;

    public static class Products implements IProguard.ProtectMembers {
        public Product[] product;
    }
}
