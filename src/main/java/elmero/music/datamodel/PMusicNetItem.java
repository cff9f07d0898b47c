/*
 * Describes a network song with its name, author, several URLs, content id and share text, plus an
 * int playmode that defaults to 0.
 */
package elmero.music.datamodel;

import elmero.proguard.IProguard;

public class PMusicNetItem implements IProguard.ProtectMembers{
    public String musicname; // 歌曲名字
    public String author;// "author": "KODAKUMI",
    public String dmusicurl;
    public String dringtoneurl;
    public String sringurl;
    public String contentid;// "contentid":"36601160",
    public String sharetext;
    public int playmode = 0; // 播放模式
}
