/*
 * Column-name constants shared by the table definitions in VideoDbHelper and the selections built
 * in VideoDBTool, so a name changed here changes schema and queries together. Existing databases
 * keep their old column names until onUpgrade recreates the tables after a DB_VERSION rise.
 */
package elmero.video.db;

public final class VideoField {
	/**
	 * Created in both tables; in video_history, contentid is one of the three columns VideoDBTool
	 * uses to find a row.
	 */
	public static final String field_contentid      = "contentid";
	public static final String field_contentname    = "contentname";
	public static final String field_categoryid   = "categoryid";
	public static final String field_categoryname = "categoryname";
	public static final String field_cornerflag   = "cornerflag";
	public static final String field_playcount    = "playcount";
	public static final String field_logourl      = "logourl";
	public static final String field_slogan       = "slogan";
	public static final String field_attrs        = "attrs";
	public static final String field_popular      = "popular";
	public static final String field_type = "type";
	public static final String field_url           = "url";
	public static final String field_nodeid           = "nodeid";
	public static final String field_xmldata       = "xmldata";
	public static final String field_favorite       = "favorite";
	public static final String field_favorurl = "favorurl";
	public static final String field_totaltime = "totaltime";
	public static final String field_size         = "size";
	public static final String field_year         = "year";
	public static final String field_grade        = "grade";
	public static final String field_actor        = "actor";
	public static final String field_description    = "description";
	public static final String field_program      = "program";
	public static final String field_subscribed = "subscribed";
	public static final String field_suburl = "suburl";
	/**
	 * programid is the third history lookup column, and VideoDBTool matches its chapterId argument
	 * against it.
	 */
	public static final String field_programid   = "programid";
	public static final String field_playbegintime= "playbegintime";
	public static final String field_playendtime= "playendtime";
	public static final String field_shareinfo = "shareinfo";
	public static final String field_episodecount = "episodecount";

	/**
	 * Columns from here to video_type are created in watched_video, covering download, fee, watch
	 * time and chapter tracking; chapterid is also created in video_history.
	 */
	public static final String field_downloadorderurl = "downloadorderurl";
	public static final String field_pluginname = "pluginname";
    public static final String field_feetype   = "feetype";
    public static final String field_watchedtime = "watchedtime";
    public static final String field_savepath = "savepath";

    public static final String field_chapterid = "chapterid";
    public static final String field_chapter = "chapter";
    public static final String field_lastplaychapterid = "lastplaychapterid";
    public static final String field_updatetime = "updatetime";
    public static final String field_video_type = "video_type";

	/**
	 * Columns from userid on belong to video_history. userid has a declared default for inserts
	 * that omit it, and it is the filter for per-user deletes and the user list.
	 */
	public static final String field_userid         = "userid";
	public static final String field_lasttime      = "lasttime";
	public static final String field_result       = "result";
	public static final String field_name       = "name";
	public static final String field_pos       = "pos";
	public static final String field_total         = "total";
	public static final String field_iconurl         = "iconurl";
	public static final String field_chaptername = "chaptername";
}
