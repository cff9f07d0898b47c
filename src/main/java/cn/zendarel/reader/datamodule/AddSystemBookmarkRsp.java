/*
 * Holds the bookmark list returned when system bookmarks are added; the list starts empty.
 */
package cn.zendarel.reader.datamodule;

import java.util.Vector;

import elmero.proguard.IProguard;

public class AddSystemBookmarkRsp implements IProguard.ProtectMembers{
	public Vector<NBookmark>  BookmarkList = new Vector<NBookmark>();
}
