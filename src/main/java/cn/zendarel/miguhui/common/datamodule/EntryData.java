/*
 * One entry point with a name, an icon, a background, a link and a slogan.
 */
package cn.zendarel.miguhui.common.datamodule;

import elmero.proguard.IProguard;

public class EntryData implements IProguard.ProtectMembers {
    public String entryname;
    public String entryiconurl;
    public String entrybgurl;
    public String entryurl;
    public String entryslogan;
}
