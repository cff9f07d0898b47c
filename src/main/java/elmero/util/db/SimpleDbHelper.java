/*
 * Wraps SQLiteOpenHelper so the caller supplies the database name, version, SQL statements run in
 * order on first creation, and an optional listener that performs all upgrade and downgrade work,
 * since this class only logs those version changes.
 */
package elmero.util.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import elmero.util.AspLog;

public class SimpleDbHelper extends SQLiteOpenHelper {

	private String mDatabaseName;
	private String[] mCreateSqls;
	private UpdateListener mListener;
	private Context mContext;

	public SimpleDbHelper(Context context, String name, int version,
			String[] createSqls, UpdateListener listener) {
		super(context, name, null, version);
		mContext = context;
		mDatabaseName = name;
		mCreateSqls = createSqls;
		mListener = listener;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// A null array creates an empty database with no tables.
		if (mCreateSqls != null) {
			for (String sql : mCreateSqls) {
				db.execSQL(sql);
			}
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		AspLog.i("SimpleDbHelper", "onUpgrade update from oldVersion=" + oldVersion
				+ " to newVersion=" + newVersion);
		// Without a listener, a version change is only logged and the schema stays as it was.
		if (mListener != null) {
			mListener.onUpgrade(db, oldVersion, newVersion);
		}
	}

	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		AspLog.i("SimpleDbHelper", "onDowngrade downgrade from oldVersion=" + oldVersion
				+ " to newVersion=" + newVersion);
		if (mListener != null) {
			mListener.onDowngrade(db, oldVersion, newVersion);
		}
	}
	
	/**
	 * Returns the result of Context.deleteDatabase, which is true only if the database was
	 * deleted.
	 */
	public boolean deleteDatabase() {
		return mContext.deleteDatabase(mDatabaseName);
	}
	
	public interface UpdateListener {
		void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);
		void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion);
	}
}
