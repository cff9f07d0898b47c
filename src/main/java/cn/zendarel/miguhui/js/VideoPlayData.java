/*
 * Holder for the playvideo XML payload, with item allocated in the constructor before
 * XMLObjectReader fills it.
 */
package cn.zendarel.miguhui.js;

public class VideoPlayData {

	public VideoPlayData() {
		item = new VideoPlayDataItem();
	}
	
	public static class VideoPlayDataItem {
		public String contentid;
		public String nodeid;
		public String videoname;
		public String starttime;
		public String endtime;
		public String orderurl;
		public int playtime;
	}
	
	public VideoPlayDataItem item;

}
