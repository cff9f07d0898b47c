/*
 * Describes one recommended entry and converts it into the common Item.
 */
package cn.zendarel.miguhui.customization.datamodule;

import cn.zendarel.miguhui.common.datamodule.Item;

import elmero.proguard.IProguard;

public class CustomizationItem implements IProguard.ProtectMembers{
	public String slogan;
	public String logourl;
	public String detailurl;
	public String orderurl;
    public String contentid;
	
	public String contentname;
	public String singername;
	public int type; 
	public String programid;
	public String aiid;
	public boolean isCollect = false;
	/**
	 * Copies seven fields, mapping contentname to name and logourl to iconurl; singername,
	 * programid, aiid and isCollect are not carried over.
	 */
	public Item tranferToItem(){
	    Item item = new Item();
	    item.name=this.contentname;
	    item.contentid = this.contentid;
	    item.iconurl = this.logourl;
	    item.detailurl = this.detailurl;
	    item.slogan = this.slogan;
	    item.type=this.type;
	    item.orderurl = this.orderurl;
	    return item;
	}
}
