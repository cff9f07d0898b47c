/*
 * One page of the user's song menus, with its paging info.
 */
package cn.zendarel.music.datamodule;

import elmero.proguard.IProguard;
import elmero.uiframe.proto.PageInfo;

public class MySongListData implements IProguard.ProtectMembers {

	public PageInfo pageinfo;
	public SongMenuData[] items;
}
