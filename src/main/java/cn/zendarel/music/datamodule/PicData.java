/*
 * Picture entry with a numeric id, a url and a type string.
 */
package cn.zendarel.music.datamodule;

public class PicData {

	public int picid;
	public String picurl;
	public String type;

}
