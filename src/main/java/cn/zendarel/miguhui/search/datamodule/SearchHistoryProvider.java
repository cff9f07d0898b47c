package cn.zendarel.miguhui.search.datamodule;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import elmero.util.AspLog;
import elmero.util.db.SqlArguments;

/**
 * The provider behind SearchProviderFiled (content://cn.zendarel.miguhui.search.history/search_history):
 * the search keywords typed, one row each (_id, searchhistory), in database SearchProviderFiled.DATABASE_NAME.
 */
public class SearchHistoryProvider extends ContentProvider {
    private static final String TAG = "SearchHistoryProvider";
    private SQLiteOpenHelper dbHelper;

    private static class DbHelper extends SQLiteOpenHelper {
        DbHelper(Context context) {
            super(context, SearchProviderFiled.DATABASE_NAME, null, SearchProviderFiled.DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE IF NOT EXISTS " + SearchProviderFiled.TABLE_SEARCH_HISTORY
                    + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + SearchProviderFiled.field_searchhistory + " TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    @Override
    public boolean onCreate() {
        dbHelper = new DbHelper(getContext());
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return "vnd.android.cursor.dir/" + new SqlArguments(uri).table;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SqlArguments args = new SqlArguments(uri, selection, selectionArgs);
        Cursor c = dbHelper.getReadableDatabase().query(args.table, projection, args.where, args.args, null, null,
                sortOrder);
        if (c != null) {
            c.setNotificationUri(getContext().getContentResolver(), uri);
        }
        return c;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SqlArguments args = new SqlArguments(uri);
        long id = -1;
        try {
            id = dbHelper.getWritableDatabase().insert(args.table, null, values);
        } catch (Exception e) {
            AspLog.e(TAG, "insert error.", e);
        }
        if (id > 0) {
            Uri row = ContentUris.withAppendedId(uri, id);
            getContext().getContentResolver().notifyChange(row, null);
            return row;
        }
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SqlArguments args = new SqlArguments(uri, selection, selectionArgs);
        int rows = dbHelper.getWritableDatabase().delete(args.table, args.where, args.args);
        if (rows > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return rows;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SqlArguments args = new SqlArguments(uri, selection, selectionArgs);
        int rows = dbHelper.getWritableDatabase().update(args.table, values, args.where, args.args);
        if (rows > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return rows;
    }
}
