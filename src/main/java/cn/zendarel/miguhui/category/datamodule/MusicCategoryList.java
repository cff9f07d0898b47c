/*
 * A titled group of music categories with a column count, extending UniformErrorResponse.
 */
package cn.zendarel.miguhui.category.datamodule;

import elmero.uiframe.proto.UniformErrorResponse;

public class MusicCategoryList extends UniformErrorResponse {
    public String title = null;
    public MusicCategory[] categories;
    public int columns;
}
