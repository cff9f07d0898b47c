/*
 * Response wrapper that holds an array of video category detail pages as its groups.
 */
package cn.zendarel.miguhui.category.datamodule;

import elmero.uiframe.proto.UniformErrorResponse;

public class VideoCategoryListInfo extends UniformErrorResponse {
    public VideoCategoryDetailData[] categorygroups;
}
