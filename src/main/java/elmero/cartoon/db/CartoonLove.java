/*
 * Holds the items array; unlike the list responses here, it does not extend UniformErrorResponse.
 */
package elmero.cartoon.db;

/*
 * 猜你喜欢的数据结构
 */
public class CartoonLove {

	public CartoonLoveItem[] items;

}
