/*
 * Paged response listing CartoonRecord entries together with a PageInfo.
 */
package elmero.cartoon.db;

import elmero.uiframe.proto.PageInfo;
import elmero.uiframe.proto.UniformErrorResponse;

public class CartoonOrderRecords extends UniformErrorResponse{
	public PageInfo	pageInfo;
	public CartoonRecord[] items;
}
