/*
 * Opens the statistics SQLite database and creates its log, config and market tables. It is used
 * through a single process-wide instance. Any version upgrade discards every stored row and
 * recreates the schema. A downgrade only logs and leaves the tables as they are.
 */
package cn.zendarel.miguhui.statistics;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import elmero.util.AspLog;

public class StatLogHelper extends SQLiteOpenHelper {
    private static final String TAG = "StatLogDbHelper";

    private Context mContext = null;
    /**
     * The context passed to the first getInstance call is the one kept; contexts passed in later
     * calls are ignored.
     */
    private static StatLogHelper gInstance = null;

    private StatLogHelper(Context context) {
        super(context, StatLogDbParams.DB_NAME, null, StatLogDbParams.STATLOG_DB_VERSION);
        mContext = context;
    }

    public static synchronized StatLogHelper getInstance(Context context) {
        if (gInstance == null) {
            gInstance = new StatLogHelper(context);
        }
        return gInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTables(db);
    }

    /**
     * Log times are declared as TEXT. The config columns carry defaults: policy 0, param 1 and
     * life 1440. These apply to any column an insert leaves out.
     */
    private void createTables(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE  IF NOT EXISTS " + StatLogDbParams.TABLE_LOG + "("
                + "_id" + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + StatLogField.field_time + " TEXT,"
                + StatLogField.field_seq + " TEXT,"
                + StatLogField.field_logdata + " TEXT" + ");");
        db.execSQL("CREATE TABLE  IF NOT EXISTS " + StatLogDbParams.TABLE_LOG_CFG + "("
                + "_id" + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + StatLogField.field_serverips + " TEXT,"
                + StatLogField.field_policy + " INTEGER DEFAULT 0,"
                + StatLogField.field_param + " INTEGER DEFAULT 1,"
                + StatLogField.field_life + " INTEGER DEFAULT 1440" + ");");
        db.execSQL("CREATE TABLE  IF NOT EXISTS " + StatLogDbParams.TABLE_LOG_MARKET + "("
                + "_id" + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + StatLogField.field_contentid + " TEXT,"
                + StatLogField.field_programid + " TEXT,"
                + StatLogField.field_type + " TEXT,"
                + StatLogField.field_price + " TEXT,"
                + StatLogField.field_userid + " TEXT" + ");");

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Every table is dropped whatever the old and new versions are, so stored logs, config and
        // market rows are lost on upgrade.
        db.execSQL("DROP TABLE IF EXISTS " + StatLogDbParams.TABLE_LOG);
        db.execSQL("DROP TABLE IF EXISTS " + StatLogDbParams.TABLE_LOG_CFG);
        db.execSQL("DROP TABLE IF EXISTS " + StatLogDbParams.TABLE_LOG_MARKET);

        onCreate(db);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        AspLog.i(TAG, "onDowngrade downgrade from oldVersion=" + oldVersion + " to newVersion="
                + newVersion);
    }

    /**
     * Deletes the whole database file through the stored context and returns whether the delete
     * succeeded.
     */
    public boolean deleteDatabase() {
        return mContext.deleteDatabase(StatLogDbParams.DB_NAME);
    }
}
