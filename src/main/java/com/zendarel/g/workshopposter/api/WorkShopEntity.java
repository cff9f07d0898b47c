package com.zendarel.g.workshopposter.api;

/**
 * 内容实体类，用于调用接口及返回结果
 */

public class WorkShopEntity {
	/**
	 * 模板ID
	 * */
	public static final String MODELID = "modelId";
	
	/**
	 * 用户手机号码
	 * */
	public static final String MSISDN = "msisdn";
	
	/**
	 * 标记是否展示右上角按钮,填1则 游戏以及模板都支持展示右上角按钮，填其他值则都不支持该按钮
	 * */
	public static final String ISHOW = "isShow";

	/**
	 * 资源类别
	 * */
	public static final String CONTENTTYPE = "contentType";

	/**
	 * 内容标识
	 * */
	public static final String CONTENTCODE = "contentCode";

	/**
	 * 标记是否进单人海报
	 * */
	public static final String ISSINGLEPOSTER = "isSinglePoster";

}
