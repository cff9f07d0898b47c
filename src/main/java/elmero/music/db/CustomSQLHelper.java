/*
 * Creates the DB_LOCAL song table in the database named by DB_NAME. onUpgrade drops and recreates
 * it whenever the stored version is lower than DB_VERSION, so on each upgrade its rows are
 * discarded rather than migrated.
 */
package elmero.music.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class CustomSQLHelper extends SQLiteOpenHelper {
    public static final String DB_NAME = "db_wzi_music";
    /**
     * Raising this number makes every existing install run onUpgrade once on its next open, which
     * empties DB_LOCAL.
     */
    public static final int DB_VERSION = 42;

    public CustomSQLHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        // 本地歌曲表
        db.execSQL("CREATE TABLE IF NOT EXISTS DB_LOCAL ("
                + "C_Id VARCHAR,C_ContentId VARCHAR,C_Singer VARCHAR,C_Name VARCHAR,"
                + "C_Pic VARCHAR,C_Url VARCHAR," + "C_Url2 VARCHAR,C_Url3 VARCHAR," + "C_Size VARCHAR,"
                + "C_Duration INTEGER,C_Lrc VARCHAR,"
                + "C_PlayModel VARCHAR,C_UpdateTime LONG,C_Backup1 VARCHAR,C_Backup2 VARCHAR,C_Backup3 VARCHAR,"
                + "C_dmusicurl VARCHAR,C_dringtoneurl VARCHAR,"
                + "C_sringurl VARCHAR,C_sharetext VARCHAR,C_orderUrl VARCHAR,C_supporttype INTEGER)");

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (newVersion > oldVersion) {
            // DROP TABLE has no IF EXISTS and fails when the table is absent; catching that
            // separately lets the create below still run.
            try {
                db.execSQL("DROP TABLE DB_LOCAL");
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // This column list must stay identical to the one in onCreate, or upgraded and
                // fresh installs end up with different schemas.
                db.execSQL("CREATE TABLE IF NOT EXISTS DB_LOCAL ("
                        + "C_Id VARCHAR,C_ContentId VARCHAR,C_Singer VARCHAR,C_Name VARCHAR,"
                        + "C_Pic VARCHAR,C_Url VARCHAR," + "C_Url2 VARCHAR,C_Url3 VARCHAR," + "C_Size VARCHAR,"
                        + "C_Duration INTEGER,C_Lrc VARCHAR,"
                        + "C_PlayModel VARCHAR,C_UpdateTime LONG,C_Backup1 VARCHAR,C_Backup2 VARCHAR,C_Backup3 VARCHAR,"
                        + "C_dmusicurl VARCHAR,C_dringtoneurl VARCHAR,"
                        + "C_sringurl VARCHAR,C_sharetext VARCHAR,C_orderUrl VARCHAR,C_supporttype INTEGER)");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
