/*
 * Plain serializable holder that pairs a group title with its array of cartoon category items.
 */
package cn.zendarel.miguhui.category.datamodule;

import java.io.Serializable;

import elmero.proguard.IProguard;

public class CartoonCategory implements Serializable, IProguard.ProtectMembers {
    public String title;
    public CartoonCategoryItem[] categories;
}
