/*
 * Creates, upgrades and deletes the SQLite file that holds download tasks. A single table is built
 * with one column per name in DownloadField and an autoincrement _ID key, and the file name and
 * schema version come from DbParams. Callers can share one helper through getInstance or construct
 * their own.
 */
package elmero.download.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

import elmero.util.AspLog;

public class DownloadDbHelper extends SQLiteOpenHelper {
    private Context context;
    
    /**
     * Lazily created by getInstance and kept for the life of the process, along with the Context
     * it was built from.
     */
    private static DownloadDbHelper sharedInstance = null;

    public DownloadDbHelper(Context context) {
        super(context, DbParams.DB_NAME, null, DbParams.DOWNLOAD_DB_VERSION);
        this.context = context;
    }
    
    /**
     * Synchronized so concurrent first calls build only one helper. Later calls ignore their
     * context argument and return the first instance.
     */
    public synchronized static DownloadDbHelper getInstance (Context context) {
        if (sharedInstance == null)
            sharedInstance = new DownloadDbHelper(context);
        return sharedInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // IF NOT EXISTS lets onUpgrade call this again after its drop. Column defaults matter to
        // readers: type 0 equals DownloadField.DOWNLOAD, so rows inserted without a type still
        // match the single-task selections.
        db.execSQL("CREATE TABLE  IF NOT EXISTS "
                + DbParams.TABLE_DOWNLOAD
                + "("
                + BaseColumns._ID
                + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + DownloadField.field_order_url
                + " TEXT,"
                + DownloadField.field_url
                + " TEXT,"
                + DownloadField.field_fileName
                + " TEXT,"
                + DownloadField.field_localfile
                + " TEXT,"
                + DownloadField.field_filelength
                + " LONG,"
                + DownloadField.field_realfilelength
                + " LONG,"
                + DownloadField.field_startoffset
                + " LONG,"
                + DownloadField.field_state
                + " INTEGER,"
                + DownloadField.field_time
                + " LONG,"
                + DownloadField.field_type
                + " INTEGER"
                + " DEFAULT 0,"
                + DownloadField.field_report_url
                + " TEXT,"
                + DownloadField.field_authentic
                + " INTEGER,"
                + DownloadField.field_res_type
                + " INTEGER"
                + " DEFAULT 0,"
                + DownloadField.field_res_subtype
                + " INTEGER"
                + " DEFAULT 0,"
                + DownloadField.field_notification
                + " BOOLEAN"
                + " DEFAULT false,"
                + DownloadField.field_tasktype
                + " INTEGER,"
                + DownloadField.field_failcount
                + " INTEGER,"
                +  DownloadField.field_failreason
                + " TEXT,"
                + DownloadField.field_referer
                + " TEXT,"
                + DownloadField.field_reasoncode
                + " INTEGER"
                + " DEFAULT 0 ,"
                + DownloadField.field_packagename
                + " TEXT,"
                + DownloadField.field_versioncode
                + " INTEGER"
                + " DEFAULT 0,"
                + DownloadField.field_callinguid
                + " INTEGER"
                + " DEFAULT 0,"
                + DownloadField.field_extends
                + " BLOB,"
                + DownloadField.field_iconurl
                + " TEXT"
                + ");");

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // An upgrade keeps no rows: the task table is dropped and rebuilt empty.
        db.execSQL("DROP TABLE IF EXISTS " + DbParams.TABLE_DOWNLOAD);

        // 删除旧版数据后重建表格
        onCreate(db);
    }
    
    /**
     * Overriding this replaces SQLiteOpenHelper's default, which throws on a downgrade. Here the
     * version change is only logged and the existing table is left as it is.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        AspLog.i("DownloadDbHelper", "onDowngrade downgrade from oldVersion=" +  oldVersion + 
                " to newVersion=" + newVersion);
    }
    
    /**
     * Removes the whole database file through the stored Context and returns whether that worked.
     */
    public boolean deleteDatabase(){
        return context.deleteDatabase(DbParams.DB_NAME);
    }
}
