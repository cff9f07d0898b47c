package cn.zendarel.miguhui.statistics;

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

/**
 * The provider behind StatLogDbParams (content://&lt;package&gt;.statlog/&lt;table&gt;): each path names a table of
 * StatLogHelper's database.
 */
public class StatLogProvider extends ContentProvider {
    private static final String TAG = "StatLogProvider";
    private SQLiteOpenHelper dbHelper;

    @Override
    public boolean onCreate() {
        dbHelper = StatLogHelper.getInstance(getContext());
        return true;
    }

    @Override
    public String getType(Uri uri) {
        SqlArguments args = new SqlArguments(uri, null, null);
        return (TextUtils.isEmpty(args.where) ? "vnd.android.cursor.dir/" : "vnd.android.cursor.item/") + args.table;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SqlArguments args = new SqlArguments(uri, selection, selectionArgs);
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables(args.table);
        Cursor c = builder.query(dbHelper.getReadableDatabase(), projection, args.where, args.args, null, null,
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
        int rows = 0;
        try {
            rows = dbHelper.getWritableDatabase().delete(args.table, args.where, args.args);
        } catch (Exception e) {
            AspLog.e(TAG, "delete error.", e);
        }
        if (rows > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return rows;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SqlArguments args = new SqlArguments(uri, selection, selectionArgs);
        int rows = 0;
        try {
            rows = dbHelper.getWritableDatabase().update(args.table, values, args.where, args.args);
        } catch (Exception e) {
            AspLog.e(TAG, "update error.", e);
        }
        if (rows > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return rows;
    }
}
