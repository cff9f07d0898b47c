/*
 * A response that wraps the array of category groups together with the uniform error fields.
 */
package cn.zendarel.miguhui.common.datamodule;

import elmero.uiframe.proto.UniformErrorResponse;

public class CategoryGroups extends UniformErrorResponse {
    public CategoryGroup[] categorygroups;
}
