/*
 * Plain holder for a cartoon category index page: the entrys, advs and cards arrays plus a
 * PageInfo, with no logic.
 */
package cn.zendarel.miguhui.category.itemdata;

import cn.zendarel.miguhui.common.datamodule.AdvData;
import cn.zendarel.miguhui.common.datamodule.CardData;
import cn.zendarel.miguhui.common.datamodule.EntryData;

import elmero.uiframe.proto.PageInfo;

public class CartoonCategoryIndexData {
	public EntryData[] entrys;
	public AdvData[] advs;
	public CardData[] cards;
    public PageInfo pageInfo;
}
