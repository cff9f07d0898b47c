/*
 * Names one item in a series and marks whether it is the latest; NContentInfo keeps a list of
 * these.
 */
package cn.zendarel.reader.datamodule;

import elmero.proguard.IProguard;

public class NSerialContentInfo  implements IProguard.ProtectMembers {
	public String contentID = null;
	public String contentName = null;
	public boolean isLastest = false;
	
	public NSerialContentInfo() {
		contentID = null;
		contentName = null;
		isLastest = false;
	}
}
