/*
 * Holds the two text columns of the picture table, content id and icon URL, and the SQL that
 * creates the table if it is absent.
 */
package elmero.cartoon.db;

import android.provider.BaseColumns;

public class CartoonPicDataSheet implements BaseColumns {

    /**
     * contentId
     */
    public static final String field_contentId = "contentId";
    public static final String field_iconurl = "iconurl";
	

    public static String getCreateTableSQL() {
        String createSql = "CREATE TABLE IF NOT EXISTS " + DbParams.TABLE_CARTOON_PIC + " ("
                + field_contentId + " TEXT, "
                + field_iconurl + " TEXT)";
        return createSql;
    }
}
