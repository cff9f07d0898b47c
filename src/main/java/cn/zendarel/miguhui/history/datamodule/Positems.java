/*
 * One playback position record carried inside a ReportHistoryInfo report, with its last time,
 * position, total and name.
 */
package cn.zendarel.miguhui.history.datamodule;

public class Positems {
	public String favortype;
	public long lasttime;
	public String contentid;
	public String pos;
	public String charpterid;
	public String total;
	public String programid;
	public String name;
	public boolean isAudioBook;
	
}
