/*
 * Response payload for one category: video items, a showtype code and paging info, plus inherited
 * error fields.
 */
package cn.zendarel.video.datamodule;

import elmero.uiframe.proto.PageInfo;
import elmero.uiframe.proto.UniformErrorResponse;
import elmero.video.db.VideoData;

public class VideoOneCategoryListData extends UniformErrorResponse{
    public VideoData[] items;
    public int showtype;
    public PageInfo pageinfo;
}
