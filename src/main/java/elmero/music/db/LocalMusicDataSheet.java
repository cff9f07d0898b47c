/*
 * Names the local_music columns and builds the statement that creates the table. The order here,
 * _ID first and then title through name, is the order LocalMusicDBHelper relies on when it reads
 * rows by index 1 to 7.
 */
package elmero.music.db;

import android.provider.BaseColumns;

public class LocalMusicDataSheet implements BaseColumns {
    public static final String KEY_TITLE = "title";
    public static final String KEY_SIZE = "size";
    public static final String KEY_DURATION = "duration";
    public static final String KEY_ALBUM = "album";
    public static final String KEY_ARTIST = "artist";
    public static final String KEY_PATH = "path";
    public static final String KEY_NAME = "name";
    
    /**
     * IF NOT EXISTS lets the statement run on a database that already has the table. Every data
     * column, size and duration included, is stored as TEXT.
     */
    public static String getCreateTableSQL() {
        StringBuffer sql = new StringBuffer();
        sql.append("CREATE TABLE IF NOT EXISTS ");
        sql.append(DbParams.TABLE_LOCAL_MUSIC);
        sql.append("(");
        sql.append(LocalMusicDataSheet._ID);
        sql.append(" INTEGER PRIMARY KEY AUTOINCREMENT, ");
        sql.append(LocalMusicDataSheet.KEY_TITLE);
        sql.append(" TEXT,");
        sql.append(LocalMusicDataSheet.KEY_SIZE);
        sql.append(" TEXT,");
        sql.append(LocalMusicDataSheet.KEY_DURATION);
        sql.append(" TEXT,");
        sql.append(LocalMusicDataSheet.KEY_ALBUM);
        sql.append(" TEXT,");
        sql.append(LocalMusicDataSheet.KEY_ARTIST);
        sql.append(" TEXT,");
        sql.append(LocalMusicDataSheet.KEY_PATH);
        sql.append(" TEXT,");
        sql.append(LocalMusicDataSheet.KEY_NAME);
        sql.append(" TEXT);");
        return sql.toString();
    }
}
