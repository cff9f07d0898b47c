/*
 * Holds one bookmark: content and chapter identity, the position within the content, and an update
 * marker kept as a string.
 */
package cn.zendarel.reader.datamodule;

import elmero.proguard.IProguard;

public class NBookmark  implements IProguard.ProtectMembers {
	public String contentName = null;
	public String bookmarkID = null;
	public String contentID;
	public String contentType = null;
	public String chapterID = null;
	public String chapterName = null;
	public long position;
	public String isUpdate;
	public NBookmark()
	{
		contentName = null;
		bookmarkID = null;
		contentType = null;
		chapterID = null;
		chapterName = null;
		position = 0;
	}
}
