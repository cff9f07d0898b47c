/*
 * Response pairing one CartoonLargeUnionData header with its paged array of Item results.
 */
package elmero.cartoon.db;

import cn.zendarel.miguhui.common.datamodule.Item;
import elmero.uiframe.proto.PageInfo;
import elmero.uiframe.proto.UniformErrorResponse;

public class CartoonLargeUnionDetail extends UniformErrorResponse{
	public Item[] items; //聚合结果
	public PageInfo pageInfo;
	public CartoonLargeUnionData data;
}
