/*
 * Holds the column-name strings used in the CREATE TABLE statements of BookDbHelper and in the
 * selections of BookDBTool. Each value is the actual SQL column name, so changing one gives new
 * databases a different column while existing files keep the old name until an upgrade drops the
 * tables. Several names, such as contentid, chapterid and pageorder, are used in more than one
 * table.
 */
package cn.zendarel.reader.provider;

public final class BookField {
    /**
     * Appears in all four tables and is the second key that BookDBTool matches in book_history.
     */
    public static final String field_contentid = "contentid";
    public static final String field_contentname = "contentname";
    public static final String field_chapterid = "chapterid";
    public static final String field_chaptername = "chaptername";
    public static final String field_position = "position";
    public static final String field_bookpath = "bookpath";
    public static final String field_text = "text";
    public static final String field_booksize = "booksize";
    public static final String field_read = "read";
    /**
     * The stored column name is the string "oreder". Code uses field_order, so the value must
     * match the column in existing databases.
     */
    public static final String field_order = "oreder";
    public static final String field_collect = "collect";
    public static final String field_download = "download";
    public static final String field_local = "local";
    public static final String field_time = "time";
    /**
     * Declared INTEGER DEFAULT -100 in local_book and bookmark but TEXT in userlabel.
     */
    public static final String field_pageorder = "pageorder";
    public static final String field_chapterorder = "chapterorder";
    public static final String field_offset = "offset";
    public static final String field_new = "new";
    public static final String field_recom = "recom";
    public static final String field_logo = "logo";
    public static final String field_free = "free";
    public static final String field_knowfree = "knowfree";
    public static final String field_updatestatus = "updatestatus";
    //UserLabel表 
    public static final String field_label = "label";
    public static final String field_startindex = "startindex";
    public static final String field_endindex = "endindex";
    //用户阅读信息表
    public static final String field_userid = "userid";
    public static final String field_lasttime = "lasttime";
    public static final String field_result = "result";
    public static final String field_programid = "programid";
    public static final String field_name = "name";
    public static final String field_pos = "pos";
    public static final String field_total = "total";
    public static final String field_iconurl = "iconurl";
}
