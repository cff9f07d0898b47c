/*
 * Name and value pair, both null until set.
 */
package cn.zendarel.music.datamodule;

import elmero.proguard.IProguard;

public class MusicParams implements IProguard.ProtectMembers {
    public String name = null;
    public String value = null;
}
