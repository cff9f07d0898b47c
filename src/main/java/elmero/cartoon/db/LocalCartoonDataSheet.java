/*
 * Holds the column names of the local cartoon table, including favorite, recommendation, update
 * time and last played chapter, and the SQL that creates it.
 */
package elmero.cartoon.db;

import android.provider.BaseColumns;

public class LocalCartoonDataSheet implements BaseColumns {

	/**
	 * contentId
	 */
	public static final String field_contentId = "contentId";
	public static final String field_contentName = "contentName";
	public static final String field_chapterId = "chapterId";
	public static final String field_chapter = "chapter";
	public static final String field_pageNum = "pageNum";
	public static final String field_type = "type";
	public static final String field_local = "local";
	
	public static final String field_favorite = "favorite";
	public static final String field_recom = "recom";
	
	public static final String field_updatetime = "updatetime";
	
	public static final String field_lastPlayChapterId = "lastPlayChapterId";

	/**
	 * Every column comes from a constant above; the integer flags and counters default to 0 and
	 * the two chapter ids are text. IF NOT EXISTS makes the call harmless on an existing table,
	 * but it also means added columns are not applied to it.
	 */
	public static String getCreateTableSQL() {
		String createSql = "CREATE TABLE IF NOT EXISTS " + DbParams.TABLE_LOCALCARTOON + " (" 
		+ field_contentId + " TEXT, "
		+ field_contentName + " TEXT, "
		+ field_chapterId + " TEXT, "
		+ field_chapter + " INTEGER DEFAULT 0, "
		+ field_pageNum + " INTEGER DEFAULT 0, "
		+ field_type + " INTEGER DEFAULT 0, "
		+ field_local + " INTEGER DEFAULT 0, "
		+ field_favorite + " INTEGER DEFAULT 0, "
		+ field_recom + " INTEGER DEFAULT 0, "
		+ field_updatetime + " INTEGER DEFAULT 0, "
		+ field_lastPlayChapterId + " TEXT" + " )";
		
		return createSql;
	}
}
