/*
 * Column-name constants shared by CartoonDbHelper's CREATE TABLE statements and the selections
 * built in CartoonDBTool, so each column is named in one place. Changing a value alters the schema
 * only for newly created databases. Existing files keep the old names until a version bump makes
 * onUpgrade rebuild them.
 */
package elmero.cartoon.db;

public final class CartoonField {
	//CartoonBase
	public static final String field_contentid 	= "contentid";
	public static final String field_contentname 	= "contentname";
	public static final String field_chapterid 	= "chapterid";
	public static final String field_chaptername= "chaptername";
	public static final String field_chapter 	= "chapter";
	public static final String field_pagenum 	= "pagenum";
	public static final String field_type 		= "type";
	public static final String field_name 		= "name";
	public static final String field_local 		= "local";
	public static final String field_favorite = "favorite";
	public static final String field_recom = "recom";
	public static final String field_updatetime = "updatetime";
	public static final String field_iconurl 	= "iconurl";
	public static final String field_lastplaychapterid = "lastplaychapterid";
	
	//cartoon 播放 播放记录持久化使用的字段
	public static final String field_contentcode 	= "contentcode";
	public static final String field_watched 		= "watched";
	/**
	 * Declared LONG in cartoon_played but TEXT in cartoon_history, so the same column name holds
	 * numbers in one table and text in the other.
	 */
	public static final String field_total 			= "total";
	public static final String field_pos 			= "pos";
	public static final String field_bookmarktime 	= "bookmarktime";
	
	//播放单元地址 本地收藏记录 云端收藏播放记录 相关 字段
	public static final String field_playedtype		= "playedtype";
	public static final String field_localfile		= "localfile";
	

	//cartoon_history 上传字段
	public static final String field_userid 	= "userid";
	public static final String field_lasttime 	= "lasttime";
	public static final String field_result 	= "result";
	public static final String field_programid 	= "programid";
}
