/*
 * Holds the ID, name and reader count of one item listed in an NBlock; all three are strings that
 * start null.
 */
package cn.zendarel.reader.datamodule;

import elmero.proguard.IProguard;

public class NBlockContent  implements IProguard.ProtectMembers {
	public String contentID = null;
	public String contentName = null;
	public String readerNumber = null;
	
	public NBlockContent() {
		contentID = null;
		contentName = null;
		readerNumber = null;
	}
}
