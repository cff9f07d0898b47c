/*
 * Category tree node: children holds nested nodes of the same type, so a whole hierarchy can hang
 * from one root, with display URLs and a content count.
 */
package cn.zendarel.miguhui.category.datamodule;

import elmero.proguard.IProguard;

public class Category implements IProguard.ProtectMembers {
    public String name;
    public String categoryId;
    public Category[] children;
    public String iconUrl;
    public String url;
    public String logoUrl;
    public String description;
    public int contentCount;
}
