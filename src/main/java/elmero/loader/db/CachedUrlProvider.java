/*
 * Serves one SQLite table of cached URLs through the ContentProvider API. onCreate builds the
 * database helper and a matcher that knows only the cache-list path. Each method turns the request
 * into a table, where clause and arguments via SqlArguments, and opens the database only for a
 * matching URI. After a change that touched rows, it notifies observers of the URI.
 */
package elmero.loader.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import elmero.util.AspLog;
import elmero.util.db.SqlArguments;

public class CachedUrlProvider extends ContentProvider {

	private SQLiteOpenHelper dbHelper;
	private UriMatcher uriMatcher;

	@Override
	public boolean onCreate() {
		dbHelper = new CachedUrlDbHelper(getContext());
		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		uriMatcher.addURI(DbParams.AUTHORITY, DbParams.TABLE_CACHELIST, 1);
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		Cursor cursor = null;
		SqlArguments args = new SqlArguments(uri, selection, selectionArgs);
		SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
		builder.setTables(args.table);
		SQLiteDatabase db = null;
		// For any URI the matcher does not recognise, db stays null and query returns null rather
		// than a cursor.
		if (uriMatcher.match(uri) == 1) {
			db = dbHelper.getReadableDatabase();
		}
		if (db != null) {
			cursor = builder.query(db, projection, args.where, args.args, null, null, sortOrder);
			if (cursor != null) {
				// Lets the cursor's observers hear the notifyChange calls that insert, update and
				// delete make on this URI.
				cursor.setNotificationUri(getContext().getContentResolver(), uri);
			}
		}
		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		SqlArguments args = new SqlArguments(uri, null, null);
		// With no selection passed, an empty where means the URI addresses the whole table and
		// gives the dir MIME type; a non-empty one gives the item type.
		if (TextUtils.isEmpty(args.where)) {
			return "vnd.android.cursor.dir/" + args.table;
		} else {
			return "vnd.android.cursor.item/" + args.table;
		}
	}

	@Override
	public Uri insert(Uri uri, ContentValues initialValues) {
		Uri newUri = null;
		SqlArguments args = new SqlArguments(uri);
		SQLiteDatabase db = null;
		if (uriMatcher.match(uri) == 1) {
			db = dbHelper.getWritableDatabase();
		}
		long rowId = 0;
		try {
			rowId = db.insert(args.table, null, initialValues);
		} catch (Exception e) {
			AspLog.e("CachedUrlProvider", "insert to db error.", e);
		}
		if (rowId > 0) {
			newUri = ContentUris.withAppendedId(uri, rowId);
			getContext().getContentResolver().notifyChange(newUri, null);
		}
		return newUri;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int count = 0;
		SqlArguments args = new SqlArguments(uri, selection, selectionArgs);
		SQLiteDatabase db = null;
		if (uriMatcher.match(uri) == 1) {
			db = dbHelper.getWritableDatabase();
		}
		if (db != null) {
			try {
				count = db.delete(args.table, args.where, args.args);
			} catch (Exception e) {
				AspLog.e("CachedUrlProvider", "delete from db error.", e);
			}
			// An exception is logged and leaves count at 0, so observers hear only of deletes that
			// removed rows; update behaves the same way.
			if (count > 0) {
				getContext().getContentResolver().notifyChange(uri, null);
			}
		}
		return count;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int count = 0;
		SqlArguments args = new SqlArguments(uri, selection, selectionArgs);
		SQLiteDatabase db = null;
		if (uriMatcher.match(uri) == 1) {
			db = dbHelper.getWritableDatabase();
		}
		if (db != null) {
			try {
				count = db.update(args.table, values, args.where, args.args);
			} catch (Exception e) {
				AspLog.e("CachedUrlProvider", "update db error.", e);
			}
			if (count > 0) {
				getContext().getContentResolver().notifyChange(uri, null);
			}
		}
		return count;
	}
}
