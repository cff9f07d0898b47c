/*
 * Response for a video category page: a title, the filter groups on offer, paging info and the
 * VideoData entries shown.
 */
package cn.zendarel.miguhui.category.datamodule;

import cn.zendarel.miguhui.common.datamodule.FilterGroup;

import elmero.uiframe.proto.PageInfo;
import elmero.uiframe.proto.UniformErrorResponse;
import elmero.video.db.VideoData;

public class VideoCategoryDetailData extends UniformErrorResponse {
    public String title;
    public FilterGroup[] filters;
    public PageInfo pageInfo;
    public VideoData[] items;
}
