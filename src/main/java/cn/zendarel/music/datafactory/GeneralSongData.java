/*
 * Plain holder for a title, page info and an array of song menus.
 */
package cn.zendarel.music.datafactory;

import cn.zendarel.music.datamodule.SongMenuData;

import elmero.uiframe.proto.PageInfo;

class GeneralSongData {
	
	public String title;

	public PageInfo pageinfo;

	public SongMenuData[] items;

}
