/*
 * Column-name constants shared by the helper's create statements and the tool's selections, so
 * changing a value changes both the schema and the queries. Several names, such as contentid,
 * chapterid, chapter, pagenum and type, occur in more than one table, and their column types
 * differ from table to table.
 */
package cn.zendarel.comic.provider;

public final class ComicField
{

	/**
	 * Used only by the played table, which has contentcode in place of contentid.
	 */
	public final static String field_contentcode = "contentcode";
	public final static String field_contentname = "contentname";

	public final static String field_contentid = "contentid";
	public final static String field_name = "name";
	public final static String field_iconurl = "iconurl";
	public final static String field_chapter = "chapter";
	public final static String field_chaptername = "chaptername";

	public final static String field_local = "local";
	public final static String field_favorite = "favorite";
	public final static String field_chapterid = "chapterid";
	public final static String field_pagenum = "pagenum";
	public final static String field_lastplaychapterid = "lastplaychapterid";
	public final static String field_updatetime = "updatetime";
	public final static String field_type = "type";
	public final static String field_recom = "recom";

	public final static String field_bookmarktime = "bookmarktime";

	public final static String field_watched = "watched";
	public final static String field_total = "total";
	public final static String field_playedtype = "playedtype";
	public final static String field_localfile = "localfile";

	/**
	 * Together with contentid, identifies each history row in the tool's selections.
	 */
	public final static String field_userid = "userid";
	public final static String field_lasttime = "lasttime";
	public final static String field_result = "result";
	public final static String field_programid = "programid";
	public final static String field_pos = "pos";

}
