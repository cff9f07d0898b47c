/*
 * Album detail response: the album record, one page of tracks with paging info, share data and a
 * client link, on top of the inherited error fields.
 */
package cn.zendarel.music.datamodule;

import java.util.List;

import elmero.uiframe.proto.PageInfo;
import elmero.uiframe.proto.ShareInfo;
import elmero.uiframe.proto.UniformErrorResponse;

public class GetMusicAlbumDetailInfo extends UniformErrorResponse {
    public MusicAlbumInfo detail;
    public List<MusicNetInfo> items;
    public PageInfo pageInfo;
    public ShareInfo shareinfo;
    public String callclientUrl = null;
}
