package cn.zendarel.miguhui.wapmonitor;

import elmero.proguard.IProguard;

public class AppInfo implements IProguard.ProtectClassAndMembers{

	public boolean status;//true -已经安装，false - 未安装
	public int vercode;//-1 - 未安装
	public String vername;//- 未安装
}
