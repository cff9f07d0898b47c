/*
 * Column names of the splash table, used by PushDbHelper when creating it.
 */
package cn.zendarel.miguhui.push.db;

public final class SplashInfoField {
	public static final String field_id = "id";
	
	public static final String field_picurl = "picurl";
	
	public static final String field_jumpurl = "jumpurl";
	
	public static final String field_showbutton = "showbutton";
	
	public static final String field_buttontext = "buttontext";
	
	public static final String field_starttime = "starttime";
	
	public static final String field_endtime = "endtime";
	
	public static final String field_cached = "cached";
}
