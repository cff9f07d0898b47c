/*
 * Response payload carrying an array of chapters plus inherited error fields.
 */
package cn.zendarel.video.datamodule;

import elmero.uiframe.proto.UniformErrorResponse;
import elmero.video.db.VideoCharpter;

public class VideoCollection extends UniformErrorResponse {
    public VideoCharpter[] items;

}
