/*
 * One ranking card with title, background picture, detail link, names and items; ranktype is "app"
 * unless set.
 */
package cn.zendarel.miguhui.rank.datamodule;

import cn.zendarel.miguhui.common.datamodule.Item;

import elmero.proguard.IProguard;

public class NewRankItem implements IProguard.ProtectMembers {
	
	public String rankid = null;
	public String ranktitle = null;
	public String bgpicurl =  null;
	public String detailurl =  null;
	public String[] names =  null;
	public Item[] items;
	public String ranktype =  "app";
	
}
