/*
 * Plain holder for an item's id, name, URL and version.
 */
package cn.zendarel.miguhui.detail.datamodule;

import elmero.proguard.IProguard;

public class SourceItem implements IProguard.ProtectMembers{

    public String id;
    public String name;
    public String url;
    public String version;
}
