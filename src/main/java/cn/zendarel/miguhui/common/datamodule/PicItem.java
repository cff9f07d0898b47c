/*
 * Plain holder for a picture URL, its text content and a jump URL.
 */
package cn.zendarel.miguhui.common.datamodule;

public class PicItem {
	public String picurl;
	public String content;
	public String jumpurl;
}
