/*
 * Names the user-behaviour events counted by statistics: upgrade prompts, login and registration
 * results, search actions, the order confirm dialog and the share picker. Each event is a plain
 * lowercase string id.
 */
package cn.zendarel.miguhui.statistics;

/**
 * Only static String constants, and every value is distinct, so each string names exactly one
 * action.
 */
public class EventIdField {
	
	//行为事件名。。。。
	// 软件更新，提示用户有升级的信息的次数
	public static final String EVENTID_UPGRADESHOW     = "upgradeshow";
	
	// 点击自动升级提示中的“升级”按钮的次数
	public static final String EVENTID_UPGRADEDOWN     = "upgradedown";
	
	// 通行证登陆成功的次数
	public static final String EVENTID_LOGINOK         = "loginok";
	
	// 登陆失败的次数
	public static final String EVENTID_LOGINFAIL       = "loginfail";
	
	// 通行证注册成功的次数，
	public static final String EVENTID_REGISTEROK      = "registerok";
	
	// 注册失败的次数
	public static final String EVENTID_REGISTERFAIL    = "registerfail";
	
	// 搜索次数
	public static final String EVENTID_SEARCHCLICK     = "searchclick";
	
	// 点击历史搜索中文字的次数
	public static final String EVENTID_SEARCHHISTORY   = "searchhistory";
	
	// 点击热词搜索的次数
	public static final String EVENTID_SEARCHHOTWORD   = "searchhotword";
	
	// 弹出定购确认框次数，对于页面前端产生的数据。
	public static final String EVENTID_ORDERTRIGGER    = "ordertrigger";
	
	// 点击定购“确认”按钮次数（二次确认），对于页面前端产生的数据。
	public static final String EVENTID_ORDERCONFIRM    = "orderconfirm";
	
	// 点击定购“取消”按钮次数（二次确认），对于页面前端产生的数据。
	public static final String EVENTID_ORDERCANCEL     = "ordercancel";
	
	// 点击分享后，弹出分享范围选择窗口的次数。
	public static final String EVENTID_SHARETRIGGER    = "sharetrigger";
}
