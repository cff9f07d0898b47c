/*
 * Holds the column names of the played-history table and its create statement.
 */
package elmero.cartoon.db;

import android.provider.BaseColumns;

public final class CartoonPlayedDataSheet implements BaseColumns {
    public static final String field_contentCode = "contentCode";
    public static final String field_name = "name";
    public static final String field_chapter = "chapter";
    public static final String field_chapterId = "chapterId";
    public static final String field_pageNum = "pageNum";
    public static final String field_type = "type";
    public static final String field_watched = "watched";
    public static final String field_total = "total";
    public static final String field_played_type = "played_type";
    public static final String field_localFile = "localFile";
    

    /**
     * Unlike the other sheets, the table and column names here are literals, so they must be
     * edited together with the constants and with TABLE_CARTOON_PLAYED. This is also the only
     * sheet with an autoincrementing _id key. Chapter and page are stored as text, while watched
     * and total default to 0.
     */
    public static String getCreateTableSQL() {
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE  IF NOT EXISTS cartoon_played").
                append("(_id INTEGER PRIMARY KEY AUTOINCREMENT,contentCode TEXT,").
                append("name TEXT,chapterId TEXT,").
                append("chapter TEXT,pageNum TEXT,").
                append("type TEXT,watched LONG DEFAULT 0,").
                append("total LONG DEFAULT 0,played_type INTEGER DEFAULT 0,").
                append("localFile TEXT").
                append(");");
        return sb.toString();
    }

}
