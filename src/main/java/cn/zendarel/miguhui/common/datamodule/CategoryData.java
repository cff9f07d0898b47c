/*
 * Describes one category by its name, icon, description and detail link, and nests sub-categories
 * through children.
 */
package cn.zendarel.miguhui.common.datamodule;

import elmero.proguard.IProguard;

public class CategoryData implements IProguard.ProtectMembers {
    public String categoryid;
    public String name;
    public String iconurl;
    public String description;
    public String detailurl;
    public CategoryData[] children;
}
