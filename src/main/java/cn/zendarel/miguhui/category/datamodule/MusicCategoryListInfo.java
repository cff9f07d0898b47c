/*
 * Response wrapper that holds an array of titled music category groups.
 */
package cn.zendarel.miguhui.category.datamodule;

import elmero.uiframe.proto.UniformErrorResponse;

public class MusicCategoryListInfo extends UniformErrorResponse {
    public MusicCategoryList[] categorygroups;
}
