/*
 * Content provider that serves both video tables. Each operation turns the uri, selection and
 * arguments into a table name, where clause and argument list with SqlArguments, runs that on the
 * helper's database, and notifies observers of the uri when rows change. Query cursors are
 * registered for those notifications, so callers see later changes.
 */
package elmero.video.db;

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

public class VideoProvider extends ContentProvider{
    /**
     * Own helper instance created in onCreate, separate from the one VideoDbHelper.getInstance
     * shares.
     */
    private SQLiteOpenHelper dbHelper;

    @Override
    public boolean onCreate() {
        dbHelper = new VideoDbHelper(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,String[] selectionArgs, String sortOrder) {
        Cursor cursor=null;
        // The table comes from the uri; the result is null when no database is obtained.
        SqlArguments args = new SqlArguments(uri, selection, selectionArgs);
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables(args.table);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        if(null != db) {
            cursor =qb.query(db, projection, args.where, args.args, null, null, sortOrder);
            if (cursor != null) {
                cursor.setNotificationUri(getContext().getContentResolver(), uri);
            }
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        // Built from the uri alone: when that yields a where clause the type is a single item,
        // otherwise a directory of the table's rows.
        SqlArguments arguments = new SqlArguments(uri, null, null);
        if (TextUtils.isEmpty(arguments.where)) {
            return "vnd.android.cursor.dir/" + arguments.table;
        } else {
            return "vnd.android.cursor.item/" + arguments.table;
        }
    }

    @Override
    public Uri insert(final Uri uri, ContentValues values) {
        Uri result = null;
        SqlArguments args = new SqlArguments(uri);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        long id = 0;
        // SQLiteDatabase.insert returns -1 on failure, and exceptions are logged, so id stays at
        // or below zero and null is returned with no notification. On success the new row id is
        // appended, so id 7 gives the uri ending in /7.
        try{
            id = db.insert(args.table, null, values);
        }catch(Exception e){
            AspLog.e("VideoProvider", "insert to db error.", e);
        }
        if (id > 0) {
            result = ContentUris.withAppendedId(uri, id);
            getContext().getContentResolver().notifyChange(result, null);
        }
        return result;
    }

    @Override
    public int delete(final Uri uri, String selection, String[] selectionArgs) {
        int effectCount = 0;
        SqlArguments args = new SqlArguments(uri, selection, selectionArgs);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if(null != db){
            try{
                effectCount = db.delete(args.table, args.where, args.args);
            }catch(Exception e){
                AspLog.e("VideoProvider", "delete from db error.", e);
            }
            // Observers are notified only when at least one row was removed.
            if(effectCount > 0){
                getContext().getContentResolver().notifyChange(uri, null);
            }
        }
        return effectCount;
    }

    @Override
    public int update(final Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int effectCount = 0;
        SqlArguments args = new SqlArguments(uri, selection, selectionArgs);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if(null != db){
            try{
                effectCount =db.update(args.table, values, args.where, args.args);
            }catch(Exception e){
                AspLog.e("VideoProvider", "update db error.", e);
            }
            if(effectCount > 0){
                getContext().getContentResolver().notifyChange(uri, null);
            }
        }
        return effectCount;
    }
}
