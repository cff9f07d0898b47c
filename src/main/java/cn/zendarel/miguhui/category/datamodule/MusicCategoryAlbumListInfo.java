/*
 * Response wrapper that holds one page of MusicCategory entries together with its paging info.
 */
package cn.zendarel.miguhui.category.datamodule;

import elmero.uiframe.proto.PageInfo;
import elmero.uiframe.proto.UniformErrorResponse;

public class MusicCategoryAlbumListInfo extends UniformErrorResponse {
    public PageInfo pageInfo;
    public MusicCategory[] items;
}
