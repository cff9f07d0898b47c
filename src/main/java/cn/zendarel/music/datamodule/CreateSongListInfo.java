/*
 * Collects the details of a new song list and maps them onto a SongMenuData.
 */
package cn.zendarel.music.datamodule;

import elmero.proguard.IProguard;

public class CreateSongListInfo implements IProguard.ProtectMembers {

	public String userlogo;
	public String nickname;
	public String passid;
	public String coverid;
	public String coverurl;
	public String name;
	public String desc;
	
	/**
	 * Copies name to contentname, desc to description and coverurl to logourl. coverid is dropped,
	 * and contentid stays null.
	 */
	public SongMenuData copyToSongMenuData()
	{
		SongMenuData songMenuData = new SongMenuData();
		songMenuData.contentname = name;
		songMenuData.passid = passid;
		songMenuData.nickname = nickname;
		songMenuData.userlogo = userlogo;
		songMenuData.description = desc;
		songMenuData.logourl = coverurl;
		return songMenuData;
	}
}
