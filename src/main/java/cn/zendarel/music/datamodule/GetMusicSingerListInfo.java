/*
 * Singer list response: one page of singers and its paging info, with the inherited error fields.
 * Both fields stay null until filled.
 */
package cn.zendarel.music.datamodule;

import java.util.List;

import elmero.uiframe.proto.PageInfo;
import elmero.uiframe.proto.UniformErrorResponse;

public class GetMusicSingerListInfo extends UniformErrorResponse {
    public PageInfo pageInfo = null;
    public List<MusicSingerInfo> items = null;
}
