/*
 * Response payload carrying a chapter array and a separate lastupdated chapter, plus inherited
 * error fields.
 */
package cn.zendarel.video.datamodule;

import elmero.uiframe.proto.UniformErrorResponse;
import elmero.video.db.VideoCharpter;

public class VideoCharpterSet extends UniformErrorResponse{
    public VideoCharpter[] items;
    public VideoCharpter lastupdated;
}
