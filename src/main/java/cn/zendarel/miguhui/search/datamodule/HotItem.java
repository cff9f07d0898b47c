/*
 * Holds one hot-search entry: keyword, icon and jump URLs, trend, and a type; TYPE_IMPORTANT
 * entries count as two slots when hot words are split into pages.
 */
package cn.zendarel.miguhui.search.datamodule;

import elmero.proguard.IProguard;

/**
 * 
 * 类描述：热门搜索
 */
public class HotItem implements IProguard.ProtectMembers {
	public int mUnit =1;
	public static final int TYPE_NORMAL = 0;
	public static final int TYPE_IMPORTANT = 1;
	/**
	 * 热词
	 */
	public String hotword;
	/**
	 * 图片URL
	 */
	public String iconurl;
	/**
	 * 跳转URL
	 */
	public String jumpurl;
	public int trend;

	public int type = TYPE_NORMAL;
}
