/*
 * One track as listed from the network: ids, names, images, slogan and corner mark, flags for
 * playing, adding and downloading, quality flags, an order link and two UI state flags.
 */
package cn.zendarel.music.datamodule;

import elmero.proguard.IProguard;

public class MusicNetInfo implements IProguard.ProtectMembers {

    public String contentid = null;
    public String name = null;
    public String contentname = null;
    public String singerid = null;
    public String singername = null;
    public String logourl = null;
    public String iconurl = null;

    public String slogan = null; // 广告语
    public String marktext = null; // 角标

    public boolean canplay = false;
    public boolean canaddlist = false;
    public boolean candownloadsong = false;

    /**
     * The same three quality flags that saveMusicSupportType ranks into a single level.
     */
    public boolean supportdoby = false;
    public boolean support320k = false;
    public boolean supportbest = false;
    public String orderurl = null;
    public boolean isPlaying = false;

    public boolean isShowMenu = false;
}
