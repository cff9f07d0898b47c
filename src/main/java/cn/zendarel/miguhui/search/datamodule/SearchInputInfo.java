/*
 * Holds one search suggestion entry with a type, title, trend and last-item flag; the two-argument
 * constructor sets only type and title, and type is meant to take one of the three constants.
 */
package cn.zendarel.miguhui.search.datamodule;

import elmero.proguard.IProguard;

/**
 * 搜索输入提示项：联想词、搜索历史、热词。
 */
public class SearchInputInfo implements IProguard.ProtectMembers {
	public static final int INPUT_TYPE_ASSOCIATION = 0;
	public static final int TOOL_TYPE_HISTORY = 1;
	public static final int TOOL_TYPE_HOT = 2;
	public int type;
	public String title;
	public int trend;
	public boolean isLastItem;
	
	public SearchInputInfo(int type,String title){
		super();
		this.type = type;
		this.title = title;
	}
	public SearchInputInfo(){
		super();
	}

}
