/*
 * Holder that XMLObjectReader fills from the playmusic payload, with item allocated in the
 * constructor so its fields can be read directly.
 */
package cn.zendarel.miguhui.js;

public class MusicPlayData {
	public static class MusicPlayDataItem {
		public String orderurl;
		public String contentid;
		public String musicname;
		public String author;
		public boolean support320k;
		public boolean supportdoby;
		public boolean supportbest;
	}

	public MusicPlayDataItem item;

	public MusicPlayData() {
		item = new MusicPlayDataItem();
	}
}
