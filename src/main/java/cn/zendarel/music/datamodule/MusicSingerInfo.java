/*
 * Singer record with a numeric id (0 by default), name, logo and page link.
 */
package cn.zendarel.music.datamodule;

import elmero.proguard.IProguard;

public class MusicSingerInfo implements IProguard.ProtectMembers {
    public long singerid = 0;
    public String singername = null;
    public String logourl = null;
    public String url = null;
}
