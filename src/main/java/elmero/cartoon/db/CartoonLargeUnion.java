/*
 * Paged response whose items are CartoonLargeUnionData entries, with the paging state in pageInfo.
 */
package elmero.cartoon.db;

import elmero.uiframe.proto.PageInfo;
import elmero.uiframe.proto.UniformErrorResponse;

public class CartoonLargeUnion extends UniformErrorResponse{
	public PageInfo pageInfo;
	public CartoonLargeUnionData[] items;
}
