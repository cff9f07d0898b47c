/*
 * Flat video category entry: a string id, a name, icon and detail URLs, a slogan and a
 * description, all null by default.
 */
package cn.zendarel.miguhui.category.datamodule;

import elmero.proguard.IProguard;

public class VideoCategoryItem implements IProguard.ProtectMembers {
    public String categoryid;
    public String name;
    public String iconurl;
    public String slogan;
    public String detailurl;
    public String description;
}
