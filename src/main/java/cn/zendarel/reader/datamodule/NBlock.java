/*
 * Holds a named block and its contents. The constructor creates an empty list, so callers can add
 * items at once.
 */
package cn.zendarel.reader.datamodule;

import java.util.Vector;

import elmero.proguard.IProguard;

public class NBlock  implements IProguard.ProtectMembers {
	public String blockName = null;
	public Vector<NBlockContent> mBlockContentList = null;
	
	public NBlock() {
		blockName = null;
		mBlockContentList = new Vector<NBlockContent>();
	}
}
