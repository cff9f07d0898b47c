/*
 * Response holding one page of a singer's tracks and its paging info, alongside the inherited
 * error fields.
 */
package cn.zendarel.music.datamodule;

import java.util.List;

import elmero.uiframe.proto.PageInfo;
import elmero.uiframe.proto.UniformErrorResponse;

public class GetMusicSingerMusicListInfo extends UniformErrorResponse {
    public PageInfo pageInfo = null;
    public List<MusicNetInfo> items = null;
}
