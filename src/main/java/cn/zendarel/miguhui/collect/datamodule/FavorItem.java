/*
 * Describes one favorite or history entry: its type key, display name, nested Item, several ids,
 * and position, total and last time values.
 */
package cn.zendarel.miguhui.collect.datamodule;

import cn.zendarel.miguhui.common.datamodule.Item;

import elmero.proguard.IProguard;

public class FavorItem implements IProguard.ProtectMembers{
	public String type;
	public String name;
	public Item item;
	public String contentid;
	public String programid;
	public String charpterid;
	public String passid;
	/**
	 * pos and total are digit strings; CollectItemData only shows progress when both parse.
	 */
	public String pos;
	public String total;
	public long lasttime;
	public String detailurl;
	
}
