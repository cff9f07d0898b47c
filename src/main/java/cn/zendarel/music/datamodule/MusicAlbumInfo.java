/*
 * Album record with ids, names, singer, logo, page link, slogan and client launch link. Every
 * field is null by default.
 */
package cn.zendarel.music.datamodule;

import elmero.proguard.IProguard;

public class MusicAlbumInfo implements IProguard.ProtectMembers {
    public String contentid = null;
    public String contentname = null;
    public String description = null;
    public String singerid = null;
    public String singername = null;
    public String logourl = null;
    public String url = null;  // music album url
    public String slogan = null;   // music album slogan
    public String callclientUrl = null;  // 呼起客户端链接
}
