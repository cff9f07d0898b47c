/*
 * A titled group of categories and ads in a response that also carries the uniform error fields.
 */
package cn.zendarel.miguhui.common.datamodule;

import elmero.uiframe.proto.UniformErrorResponse;

public class CategoryGroup extends UniformErrorResponse {
    public String title;
    public int showtype;
    public int columns;
    public CategoryData[] categories;
    public AdvData[] advs;

    /**
     * Unless they are overwritten, a group shows with showtype 0 in 3 columns.
     */
    public CategoryGroup() {
        this.showtype = 0;
        this.columns = 3;
    }
}
