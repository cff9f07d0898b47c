/*
 * Flat music category or album entry; every field, including categoryid, is a string that stays
 * null until it is filled.
 */
package cn.zendarel.miguhui.category.datamodule;

import elmero.proguard.IProguard;

public class MusicCategory implements IProguard.ProtectMembers {
    public String categoryid;
    public String name;
    public String iconurl;
    public String detailurl;
    public String slogan;
    public String logourl;
    public String singername;
    public String url;
    public String contentname;
    public String singerid;
    public String description;
}
