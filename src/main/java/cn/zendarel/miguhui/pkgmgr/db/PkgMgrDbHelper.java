/*
 * Opens the SQLite database named by PkgMgrDbParams.DB_NAME at DB_VERSION and creates a single
 * pkginfo table whose column names come from PkgMgrField. Callers share one helper through the
 * synchronized getInstance. A version upgrade drops the table and builds it again, so all stored
 * rows are lost, while a downgrade is only logged. deleteDatabase removes the whole database file
 * through the context saved at construction.
 */
package cn.zendarel.miguhui.pkgmgr.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import elmero.util.AspLog;

public class PkgMgrDbHelper extends SQLiteOpenHelper {
	/** 数据库Helper */
	private static PkgMgrDbHelper gInstance = null;
	private static final String TAG = "PkgMgrDbHelper";
	private Context mContext;

	public PkgMgrDbHelper(Context context) {
		super(context, PkgMgrDbParams.DB_NAME, null, PkgMgrDbParams.DB_VERSION);
		mContext = context;
	}

	/**
	 * Only the context passed on the first call is kept; contexts passed on later calls are
	 * ignored.
	 */
	public static synchronized PkgMgrDbHelper getInstance(Context context) {
		if (gInstance == null) {
			gInstance = new PkgMgrDbHelper(context);
		}
		return gInstance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		createTables(db);
	}

	private void createTables(SQLiteDatabase db) {
		// IF NOT EXISTS lets this run against a file that already has the table, and the _id
		// autoincrement key gives each row its own id apart from packageName.
		db.execSQL("CREATE TABLE  IF NOT EXISTS pkginfo("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ PkgMgrField.field_packageName + " TEXT,"
				+ PkgMgrField.field_appname + " TEXT,"
				+ PkgMgrField.field_versionCode + " INTEGER,"
				+ PkgMgrField.field_versionName + " TEXT,"
				+ PkgMgrField.field_appSize + " LONG,"
				+ PkgMgrField.field_firstInstallTime + " LONG,"
				+ PkgMgrField.field_lastUpdateTime + " LONG,"
				+ PkgMgrField.field_filePath + " TEXT,"
				+ PkgMgrField.field_isSysApp + " BOOLEAN DEFAULT false,"
				+ PkgMgrField.field_icon + " BLOB,"
				+ PkgMgrField.field_signatureMD5 + " TEXT,"
				+ PkgMgrField.field_fileMD5 + " TEXT" + ");");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Runs for any version increase, so a change to the column list only reaches existing
		// installs when DB_VERSION is raised, and those installs then start with an empty table.
		db.execSQL("DROP TABLE IF EXISTS pkginfo");
		onCreate(db);
	}

	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Overriding this replaces SQLiteOpenHelper's default behaviour, which throws on a
		// downgrade; here the existing schema and data are left untouched.
		AspLog.i(TAG, "onDowngrade downgrade from oldVersion=" + oldVersion
				+ " to newVersion=" + newVersion);
	}

	/**
	 * 删除数据库文件
	 * 
	 * @return
	 */
	public boolean deleteDatabase() {
		return mContext.deleteDatabase(PkgMgrDbParams.DB_NAME);
	}
}
