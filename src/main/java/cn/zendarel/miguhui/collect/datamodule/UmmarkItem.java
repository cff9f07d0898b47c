/*
 * Identifies one entry by favorite type, content id and program id.
 */
package cn.zendarel.miguhui.collect.datamodule;

import elmero.proguard.IProguard;

public class UmmarkItem implements IProguard.ProtectMembers{
    public String favortype;
    public String contentid;
    public String programid;
}
