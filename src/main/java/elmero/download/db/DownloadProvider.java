/*
 * Exposes the download database through the ContentProvider interface using a DownloadDbHelper
 * built in onCreate. Each call turns its URI, selection and arguments into a table, where clause
 * and argument list through SqlArguments, then runs the matching SQLiteDatabase call. Successful
 * writes notify the content resolver, and query cursors are registered on their URI, so observers
 * see inserts, updates and deletes.
 */
package elmero.download.db;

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

public class DownloadProvider extends ContentProvider {

    /**
     * Set in onCreate, so every other method depends on onCreate having run first.
     */
    protected SQLiteOpenHelper dbHelper;

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SqlArguments args = new SqlArguments(uri, selection, selectionArgs);
        int rows = 0;
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (db != null) {
            try {
                // A failed delete is logged and counted as zero rows, so no change notification is
                // sent.
                rows = db.delete(args.table, args.where, args.args);
            } catch (Exception e) {
                AspLog.e("DownloadProvider", "delete from db error.", e);
            }

            if (rows > 0)
                getContext().getContentResolver().notifyChange(uri, null);
        }
        return rows;
    }

    @Override
    public String getType(Uri uri) {
        SqlArguments args = new SqlArguments(uri, null, null);
        // The type is inferred from the URI alone. No where clause means a directory type, and
        // anything that yields one is treated as a single item.
        if (TextUtils.isEmpty(args.where)) {
            return "vnd.android.cursor.dir/" + args.table;
        } else {
            return "vnd.android.cursor.item/" + args.table;
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SqlArguments args = new SqlArguments(uri);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        long result = 0;
        try {
            // SQLiteDatabase.insert returns -1 on failure, and a caught exception leaves result at
            // 0. Either way the test below returns null and sends no notification.
            result = db.insert(args.table, null, values);
        } catch (Exception e) {
            AspLog.e("DownloadProvider", "insert to db error.", e);
        }
        if (result > 0) {
            // The notification goes to the new row's URI, for example ".../dwn_task/42", not to
            // the table URI.
            Uri insertUri = ContentUris.withAppendedId(uri, result);
            getContext().getContentResolver().notifyChange(insertUri, null);
            return insertUri;
        }
        return null;
    }

    @Override
    public boolean onCreate() {
        dbHelper = new DownloadDbHelper(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        SqlArguments args = new SqlArguments(uri, selection, selectionArgs);
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables(args.table);

        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor c = null;
        if (db != null) {
            c = builder.query(db, projection, args.where, args.args, null,
                    null, sortOrder);

            if (c != null) {
                // Registering the URI means a notifyChange from delete, insert or update on a
                // matching URI marks this cursor's data as changed.
                c.setNotificationUri(getContext().getContentResolver(),
                        uri);
            }
        }

        return c;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
            String[] selectionArgs) {
        SqlArguments args = new SqlArguments(uri, selection, selectionArgs);
        int rows = 0;
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (db != null) {
            try {
                // As in delete, a caught exception leaves rows at 0, so callers can't tell an
                // error from a selection that matched nothing.
                rows = db.update(args.table, values, args.where, args.args);
            } catch (Exception e) {
                AspLog.e("DownloadProvider","update db error.", e);
            }
            if (rows > 0)
                getContext().getContentResolver().notifyChange(uri, null);
        }
        return rows;
    }

}
