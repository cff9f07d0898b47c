/*
 * One page of a game category listing: its title, paging info, the filter groups on offer and the
 * items shown.
 */
package cn.zendarel.miguhui.category.datamodule;

import cn.zendarel.miguhui.common.datamodule.FilterGroup;
import cn.zendarel.miguhui.common.datamodule.Item;

import elmero.proguard.IProguard;
import elmero.uiframe.proto.PageInfo;

public class GameCategoryList implements IProguard.ProtectMembers {
    public String title;
    public PageInfo pageInfo;
    public FilterGroup[] filters;
    public Item[] items;
}
