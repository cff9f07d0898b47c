/*
 * Response wrapper that lists top-level Category nodes on top of the inherited
 * UniformErrorResponse fields.
 */
package cn.zendarel.miguhui.category.datamodule;

import elmero.uiframe.proto.UniformErrorResponse;

public class CatoryInfos extends UniformErrorResponse {
    public Category[] categories;
}
