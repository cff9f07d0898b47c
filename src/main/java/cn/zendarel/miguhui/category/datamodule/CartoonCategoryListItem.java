/*
 * One page of a cartoon category listing: the filter groups on offer, the cartoon entries, and the
 * paging info used to fetch further pages.
 */
package cn.zendarel.miguhui.category.datamodule;

import cn.zendarel.cartoon.datamodule.CartoonData;
import cn.zendarel.miguhui.common.datamodule.FilterGroup;

import elmero.proguard.IProguard;
import elmero.uiframe.proto.PageInfo;

public class CartoonCategoryListItem implements IProguard.ProtectMembers {
    public FilterGroup[] filters;
    public CartoonData[] items;
    public PageInfo pageInfo;
}
