/*
 * Paged response: a PageInfo plus an array of CartoonData items.
 */
package elmero.cartoon.db;

import elmero.uiframe.proto.PageInfo;
import elmero.uiframe.proto.UniformErrorResponse;

public class CartoonCatory extends UniformErrorResponse{
	public PageInfo pageInfo;
	public CartoonData[] items;
}
