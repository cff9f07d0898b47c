/*
 * Holds the fields of one played item, such as its name, icon URL, chapter and page number, in a
 * nested item type.
 */
package elmero.cartoon.data;

import elmero.proguard.IProguard;

public class PlayData implements IProguard.ProtectMembers {
	public static class PlayDataItem implements IProguard.ProtectMembers{
		public String name;
		public String iconurl;
		public String type;
		public String chapter;
		public String orderurl;
		public String contentCode;
		public String chapterId;
		public String pageNum;
	}
	
	/**
	 * Created eagerly, so item is non-null even before any fields are filled.
	 */
	public PlayDataItem item = new PlayDataItem();
}
