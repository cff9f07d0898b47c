/*
 * Holds the string identifiers and names sent with a director request, as plain public fields.
 */
package cn.zendarel.video.datamodule;

public class DirectorParameter {
	/**
	 *	内容ID
	 */
	public String contentid;
	
	/**
	 *  内容子ID
	 */
	public String programid;
	
	/**
	 *  内容提供商ID
	 */
	public String providerid;
	
	/**
	 *  内容类型
	 */
	public String type;
	
	/**
	 * 内容提供商的名称
	 */
	public String providername;
	
	/**
	 * 请求ID
	 */
	public String reuestid;
	
}
