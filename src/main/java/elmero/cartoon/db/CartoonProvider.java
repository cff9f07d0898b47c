/*
 * Content provider over the cartoon SQLite database. Each operation builds SqlArguments from the
 * URI and selection, runs the resulting table, where clause and arguments on a CartoonDbHelper,
 * and reports changes through the ContentResolver so registered cursors can refresh. Failures in
 * insert, update and delete are logged and come back as a null URI or a zero count instead of an
 * exception.
 */
package elmero.cartoon.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import elmero.util.AspLog;
import elmero.util.db.SqlArguments;

public class CartoonProvider extends ContentProvider {

    private SQLiteOpenHelper dbHelper;

    /**
     * Builds its own helper rather than using CartoonDbHelper.getInstance. The database file is
     * opened on the first getReadableDatabase or getWritableDatabase call, not here.
     */
    @Override
    public boolean onCreate() {
	dbHelper = new CartoonDbHelper(getContext());
	return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
	    String[] selectionArgs, String sortOrder) {
	SqlArguments args = new SqlArguments(uri, selection, selectionArgs);
	Cursor cursor = null;

	SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
	qb.setTables(args.table);
 
	SQLiteDatabase db = dbHelper.getReadableDatabase();
	if (db != null) {
	    cursor = qb.query(db, projection, args.where, args.args, null, null,
		    sortOrder);
	    if (cursor != null) {
		// Ties the cursor to the request URI, so a later notifyChange on that URI tells the
		// cursor's observers to refresh.
		cursor.setNotificationUri(getContext().getContentResolver(), uri);
	    }
	}
	return cursor;
    }

    @Override
    public String getType(Uri uri) {
	// A URI with no where part means the whole table and gives, for example,
	// vnd.android.cursor.dir/cartoon_pic; any where part gives the item type.
	SqlArguments args = new SqlArguments(uri, null, null);
	if (TextUtils.isEmpty(args.where)) {
	    return "vnd.android.cursor.dir/" + args.table;
	} else {
	    return "vnd.android.cursor.item/" + args.table;
	}
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
		Uri result = null;
	
		SqlArguments args = new SqlArguments(uri);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		long id = 0;
		try {
			id = db.insert(args.table, null, values);
		} catch (Exception e) {
			AspLog.e("CartoonProvider", "insert to db error.", e);
		}

		// db.insert returns -1 on failure, and id stays 0 after an exception, so only a real row
		// id yields a URI: id 7 gives the request URI with /7 appended. Otherwise null is returned
		// and no one is notified.
		if (id > 0) {
			result = ContentUris.withAppendedId(uri, id);
			getContext().getContentResolver().notifyChange(result, null);
		}
	
		return result;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
		SqlArguments args = new SqlArguments(uri, selection, selectionArgs);
		int count = 0;
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if (db != null) {
			try {
				count = db.delete(args.table, args.where, args.args);
			} catch (Exception e) {
				AspLog.e("CartoonProvider", "delete from db error.", e);
			}
	
			// Only a nonzero count notifies. A thrown error leaves count at 0, so callers see the
			// same 0 for no match and for failure.
			if (count > 0) {
			    getContext().getContentResolver().notifyChange(uri, null);
			}
		}
		
		return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
	    String[] selectionArgs) {
		SqlArguments args = new SqlArguments(uri, selection, selectionArgs);
		int count = 0;
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if (db != null) {
			try {
				count = db.update(args.table, values, args.where, args.args);
			} catch (Exception e) {
				AspLog.e("CartoonProvider", "update db error.", e);
			}
			if (count > 0) {
			    getContext().getContentResolver().notifyChange(uri, null);
			}
		}

		return count;
    }
}
