/*
 * Column names shared by MusicDbHelper's table definitions and MusicDBTool's queries. The C_ group
 * belongs to the local music table and the lower-case group to the play history table. chapterid
 * is the only name used by both, so both tables share field_chapterid.
 */
package elmero.music.db;

/**
 * 字段的定义
 */
public final class MusicField {

	/**
	 * C_Id together with C_orderUrl is the key that update, getDetail and deleteMusic match on.
	 * Renaming either breaks queries against existing databases unless DB_VERSION is raised, since
	 * onUpgrade rebuilds the tables.
	 */
	public static final String ID = "C_Id";
	public static final String CONTENT_ID = "C_ContentId";
	public static final String SINGER = "C_Singer";
	public static final String NAME = "C_Name";
	public static final String PIC = "C_Pic";
	public static final String URL = "C_Url";
	public static final String URL_2 = "C_Url2";
	public static final String URL_3 = "C_Url3";
	public static final String SIZE = "C_Size";
	public static final String DURATION = "C_Duration";
	public static final String LRC = "C_Lrc";
	public static final String PLAY_MODEL = "C_PlayModel";
	/**
	 * Set only by MusicDBTool's insert methods and the timed-insert shift; getList sorts on it.
	 */
	public static final String UPDATE_TIME = "C_UpdateTime";
	public static final String BAKCUP_1 = "C_Backup1";
	public static final String BAKCUP_2 = "C_Backup2";
	public static final String BAKCUP_3 = "C_Backup3";
	public static final String DMUSICURL = "C_dmusicurl";
	public static final String DRINGTONEURL = "C_dringtoneurl";
	public static final String SRINGURL = "C_sringurl";
	public static final String SHARETEXT = "C_sharetext";
	public static final String ORDERURL = "C_orderUrl";
	public static final String SUPPORTTYPE = "C_supporttype";
	public static final String FAVORT = "C_favort";
	public static final String PLAYLISTID = "C_playlistId";
	public static final String ISCANPLAY = "C_isCanPlay";
	/**
	 * Scopes getList and clear; the table defaults it to 0.
	 */
	public static final String TYPE = "C_type";
	public static final String CHAPTERNAME = "C_chapterName";
	public static final String CURDURATION = "C_curDuration";
	public static final String DETAULURL = "C_detailUrl";
	public static final String FREETYPE = "C_freeType";

	// ===============================

	public static final String field_userid = "userid";// 用户id
	/**
	 * Along with userid, this is the key for every history lookup, update and single-row delete.
	 */
	public static final String field_contentid = "contentid";// contentid
	public static final String field_lasttime = "lasttime";// 最近的播放时间
	public static final String field_result = "result";
	public static final String field_programid = "programid";
	public static final String field_name = "name";// 音乐的名字
	public static final String field_pos = "pos";// 播放的位置
	public static final String field_total = "total";// 音乐一共的时长
	public static final String field_iconurl = "iconurl";// 图标
	public static final String field_singer = "singer";// 歌手
	public static final String field_chaptername = "chaptername";// 名字
	public static final String field_chapterid = "chapterid";// id
	public static final String field_type = "type";// 类型
}
