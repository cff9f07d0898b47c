/*
 * Lists the column names of the watched-video table and builds the SQL that creates it.
 * getCreateTableSQL joins each name with its type into one CREATE TABLE statement on the table
 * named in DbParams. A new column therefore needs both a constant here and an entry in that
 * statement.
 */
package elmero.video.db;

import android.provider.BaseColumns;

/**
 * Implementing BaseColumns supplies the _ID constant, which equals the "_id" primary key declared
 * in the create statement.
 */
public class WatchedVideoDataSheet implements BaseColumns
{

	/**
	 * Stored as TEXT with no unique constraint, so the schema itself does not stop two rows from
	 * holding the same content.
	 */
	public static final String field_contentId = "contentId";
	public static final String field_contentName = "contentName";
	public static final String field_type = "type";
	public static final String field_programid = "programid";
	public static final String field_nodeid = "nodeid";
	public static final String field_logoUrl = "logoUrl";
	public static final String field_cornerflag = "cornerflag";
	public static final String field_url = "url";
	public static final String field_slogan = "slogan";
	public static final String field_playcount = "playcount";
	public static final String field_popular = "popular";
	/**
	 * Declared BOOLEAN, which SQLite's type rules give NUMERIC affinity, so the value is stored as
	 * a number rather than as a separate boolean type.
	 */
	public static final String field_favorite = "favorite";
	public static final String field_favorurl = "favorurl";
	public static final String field_categoryId = "categoryId";
	public static final String field_categoryName = "categoryName";
	public static final String field_totaltime = "totaltime";
	public static final String field_size = "size";
	public static final String field_year = "year";
	public static final String field_grade = "grade";
	public static final String field_actor = "actor";
	public static final String field_attrs = "attrs";
	public static final String field_program = "program";
	/**
	 * Begin and end play times are LONG with default 0, so a row inserted without them reads 0
	 * rather than null.
	 */
	public static final String field_playbegintime = "playbegintime";
	public static final String field_playendtime = "playendtime";
	public static final String field_subscribed = "subscribed";
	public static final String field_suburl = "suburl";
	public static final String field_episodecount = "episodecount";
	public static final String field_description = "description";
	public static final String field_shareInfo = "shareInfo";
	public static final String field_xmldata = "xmldata";
	public static final String field_downloadOrderUrl = "downloadOrderUrl";
	public static final String field_pluginName = "pluginName";
	// 收费类型
	public static final String field_feetype = "feetype";
	/**
	 * Declared LONG with default 0; like the other LONG columns, it gets NUMERIC affinity in
	 * SQLite.
	 */
	public static final String field_watchedtime = "watchedtime";
	public static final String field_savepath = "savepath";
	public static final String field_chapterId = "chapterId";
	public static final String field_chapter = "chapter";
	public static final String field_updatetime = "updatetime";
	public static final String field_video_type = "video_type";
	//最后观看的章节的ID。
	public static final String field_lastPlayChapterId = "lastPlayChapterId";

	/**
	 * The statement uses IF NOT EXISTS, so running it on a database that already has the table
	 * changes nothing, and columns added here do not appear in existing tables.
	 */
	public static String getCreateTableSQL()
	{
		StringBuilder sb = new StringBuilder();
		// Every column except _id allows null; numeric columns left unset fall back to their
		// DEFAULT 0, and the BOOLEAN ones fall back to false.
		sb.append("CREATE TABLE  IF NOT EXISTS ").append(DbParams.TABLE_WATCHED_VIDEO)
				// ID号
				.append("(_id INTEGER PRIMARY KEY AUTOINCREMENT,")
				// 内容ID
				.append(field_contentId + " TEXT,")
				// 内容名称
				.append(field_contentName + " TEXT,").append(field_type + " INTEGER DEFAULT 0,")
				// 节目ID
				.append(field_programid + " TEXT," + field_nodeid + " TEXT,")
				// 小图地址
				// 标签标记
				.append(field_logoUrl + " TEXT," + field_cornerflag + " INTEGER DEFAULT 0,")
				.append(field_url + " TEXT,").append(field_slogan + " TEXT,")
				// 播放量
				.append(field_playcount + " LONG DEFAULT 0," + field_popular + " TEXT,")
				// 是否收藏
				.append(field_favorite + " BOOLEAN DEFAULT false,").append(field_favorurl + " TEXT,")
				// 分类码
				.append(field_categoryId + " INTEGER DEFAULT 0," + field_categoryName + " TEXT,")
				.append(field_totaltime + " LONG DEFAULT 0," + field_size + " LONG DEFAULT 0,")
				.append(field_year + " INTEGER DEFAULT 0," + field_grade + " INTEGER DEFAULT 0,")
				.append(field_actor + " TEXT,").append(field_attrs + " TEXT,").append(field_program + " TEXT,")
				.append(field_playbegintime + " LONG DEFAULT 0,").append(field_playendtime + " LONG DEFAULT 0,")
				// 是否订阅
				.append(field_subscribed + " BOOLEAN DEFAULT false,").append(field_suburl + " TEXT,")
				// 集数
				.append(field_episodecount + " INTEGER DEFAULT 0,").append(field_description + " TEXT,")
				// 分享内容
				.append(field_shareInfo + " TEXT,").append(field_xmldata + " TEXT," + field_downloadOrderUrl + " TEXT,")
				.append(field_pluginName + " TEXT,")
				.append(field_feetype + " INTEGER DEFAULT 0,")
				.append(field_watchedtime + " LONG DEFAULT 0,").append(field_savepath + " TEXT,")
				.append(field_chapterId + " TEXT,").append(field_chapter + " TEXT,").append(field_lastPlayChapterId + " TEXT,")
				.append(field_updatetime + " LONG DEFAULT 0,")
				// 视频的类型
				.append(field_video_type + " INTEGER DEFAULT 0);");
		// Returns the whole statement, including its trailing semicolon, as one command string.
		return sb.toString();
	}

}
