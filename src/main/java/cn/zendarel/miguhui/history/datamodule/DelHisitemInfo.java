/*
 * One history entry to delete, identified by user, type, content and program ids.
 */
package cn.zendarel.miguhui.history.datamodule;

import elmero.proguard.IProguard;

public class DelHisitemInfo implements IProguard.ProtectMembers {
	public String userid;
	public String type;
	public String contentid;
	public String programid;

}
