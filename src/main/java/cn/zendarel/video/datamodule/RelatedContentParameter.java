/*
 * Request parameters for related content: the content name, the paging position and sizes, and a
 * request ID.
 */
package cn.zendarel.video.datamodule;

public class RelatedContentParameter {
	/**
	 *	内容名称
	 */
	public String contentname;
	
	/**
	 *  当前页数
	 */
	public int currentPage;
	
	/**
	 *  每页总共有多少行
	 */
	public int lineRows;
	
	/**
	 *  总行数
	 */
	public int totalRows;
	
	/**
	 *  请求ID
	 */
	public String reuestid;
}
