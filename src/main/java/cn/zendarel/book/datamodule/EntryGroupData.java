/*
 * A titled group of EntryData entries, as held in BookIndex's entrygroups array.
 */
package cn.zendarel.book.datamodule;

import cn.zendarel.miguhui.common.datamodule.EntryData;

import elmero.proguard.IProguard;

/**
 * 组别数据结构
 *
 */
public class EntryGroupData implements IProguard.ProtectMembers {
    /**
     * 标题
     */
    public String title;
    public EntryData[] entrys;
}
