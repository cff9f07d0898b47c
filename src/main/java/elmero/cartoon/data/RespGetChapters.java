/*
 * Response holding the chapter list, nested as chapters.chapter.
 */
package elmero.cartoon.data;

import elmero.proguard.IProguard;

public class RespGetChapters extends RespBase {
	public static class Chapters implements IProguard.ProtectMembers {
		public Chapter[] chapter;
	}

	public Chapters chapters;
}
