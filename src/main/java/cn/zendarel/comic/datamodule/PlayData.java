/*
 * A playback record that wraps a single item describing the content code, name, type, chapter,
 * page and icon.
 */
package cn.zendarel.comic.datamodule;

import elmero.proguard.IProguard;

public class PlayData implements IProguard.ProtectMembers {
	/**
	 * Created eagerly, so the item is never null right after construction.
	 */
	public PlayDataItem item = new PlayDataItem();

	public static class PlayDataItem implements IProguard.ProtectMembers {
		public String type;
		public String chapterId;
		public String chapter;
		public String name;
		public String pageNum;
		public String contentCode;
		public String iconurl;
	}
}
