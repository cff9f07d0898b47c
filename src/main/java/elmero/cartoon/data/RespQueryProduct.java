/*
 * Response to a product query, carrying the matching product list.
 */
package elmero.cartoon.data;

public class RespQueryProduct extends RespBase{
	public ProductInfoList productInfoList;
}
