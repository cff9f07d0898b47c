/*
 * Play list detail: the song menu itself and its tracks.
 */
package cn.zendarel.music.datamodule;

import elmero.proguard.IProguard;

public class MusicPlayListDetailInfo implements IProguard.ProtectMembers {
    public SongMenuData info;
    public MusicNetInfo[] items;
}
