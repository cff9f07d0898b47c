/*
 * Single song entry in a music ranking; every field starts null, so readers must handle absent
 * values, and isPlayMusic starts false.
 */
package cn.zendarel.miguhui.rank.datamodule;

import elmero.proguard.IProguard;

public class MusicRankItem implements IProguard.ProtectMembers{
	public String contentid = null;
	public String name = null;
	public String singerid = null;
	public String singername= null;
	public String iconurl = null;
	public String slogan = null;
	public String quality = null;
	public String support320k = null;
	
	public String callclienturl = null;
	public String orderurl = null;
	
	public boolean isPlayMusic = false;
}
