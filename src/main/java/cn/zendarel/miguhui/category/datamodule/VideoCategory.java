/*
 * Holds an array of Category tree nodes in the field named category.
 */
package cn.zendarel.miguhui.category.datamodule;

import elmero.proguard.IProguard;

public class VideoCategory implements IProguard.ProtectMembers {
    public Category[] category;
}
