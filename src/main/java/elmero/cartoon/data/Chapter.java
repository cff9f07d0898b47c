/*
 * Holds one chapter's id and name, tied to its content by contentCode.
 */
package elmero.cartoon.data;

import elmero.proguard.IProguard;

public class Chapter implements IProguard.ProtectMembers {
	public String contentCode;
	public String chapterId;
	public String chapterName;
}
