/*
 * Response holding an array of CartoonCategory items on top of UniformErrorResponse.
 */
package elmero.cartoon.db;

import elmero.uiframe.proto.UniformErrorResponse;

public class CartoonCategoryList extends UniformErrorResponse{
	public CartoonCategory[] items;
}
