/*
 * Holds the column names of the bookmark table and the SQL that creates it, with one column per
 * constant.
 */
package elmero.cartoon.db;

import android.provider.BaseColumns;

public class CartoonBookMarkDataSheet implements BaseColumns {

    /**
     * contentId
     */
    public static final String field_contentId = "contentId";
    public static final String field_contentName = "contentName";
    public static final String field_chapterId = "chapterId";
    public static final String field_chapter = "chapter";
    public static final String field_pageNum = "pageNum";
    public static final String field_type = "type";
    public static final String field_bookmarktime = "bookmarktime";

    /**
     * Column names come from the constants above, so renaming one renames the column; IF NOT
     * EXISTS leaves an existing table unchanged, so a column added here does not reach databases
     * already created.
     */
    public static String getCreateTableSQL() {
        String createSql = "CREATE TABLE IF NOT EXISTS " + DbParams.TABLE_CARTOON_BOOKMARK + " ("
                + field_contentId + " TEXT, "
                + field_contentName + " TEXT, "
                + field_chapterId + " TEXT, "
                + field_chapter + " INTEGER DEFAULT 0, "
                + field_pageNum + " INTEGER DEFAULT 0, "
                + field_type + " INTEGER DEFAULT 0, "
                + field_bookmarktime + " INTEGER DEFAULT 0)";
        return createSql;
    }
}
