package cn.zendarel.miguhui.channel.datamodule;

import elmero.proguard.IProguard;

/**
 * One top-bar tab of AppInfosData.cateinfos: its name, the page it opens, and its type
 * (1: the response's items already hold the default tab's first page).
 */
public class TopBarTabInfo implements IProguard.ProtectMembers{
	public String categoryname;

	public String targeturl;

	public int type;
}
