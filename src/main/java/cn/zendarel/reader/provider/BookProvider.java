/*
 * Exposes the BookDbHelper database as a ContentProvider. Each call turns the uri, and where
 * present the selection and arguments, into a SqlArguments, then runs the matching SQLite
 * operation on its table, where clause and args. Insert, update and delete catch and log
 * exceptions and report them as null or 0. Only changes that affect rows send notifyChange, which
 * reaches cursors that query registered with setNotificationUri. Exceptions from query itself are
 * not caught here; BookDBTool catches them.
 */
package cn.zendarel.reader.provider;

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
 * Reader的ContentProvider
 */
public class BookProvider extends ContentProvider
{
    /**
     * Built in onCreate. The database file opens only at the first getReadableDatabase or
     * getWritableDatabase, which also runs onCreate or onUpgrade if needed.
     */
    private SQLiteOpenHelper dbHelper;

    @Override
    public boolean onCreate()
    {
        dbHelper = new BookDbHelper(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder)
    {
        SqlArguments sqlArguments = new SqlArguments(uri, selection, selectionArgs);
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables(sqlArguments.table);

        Cursor ret = null;
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        if (db != null)
        {
            // No grouping or having, and sortOrder is passed through as given.
            ret = qb.query(db, projection, sqlArguments.where,
                    sqlArguments.args, null, null, sortOrder);
            if (ret != null)
            {
                // Cursor.setNotificationUri observes descendants too, so an insert that notifies
                // the table uri plus an id still reaches cursors registered on the table uri.
                ret.setNotificationUri(getContext().getContentResolver(), uri);
            }
        }
        return ret;
    }

    @Override
    public String getType(Uri uri)
    {
        // Built from the uri alone: no where clause gives a dir type, otherwise an item type.
        SqlArguments sqlArguments = new SqlArguments(uri, null, null);
        if (TextUtils.isEmpty(sqlArguments.where))
        {
            return "vnd.android.cursor.dir/" + sqlArguments.table;
        }
        else
        {
           return "vnd.android.cursor.item/" + sqlArguments.table;
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values)
    {
        SqlArguments sqlArguments = new SqlArguments(uri);

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Stays 0 if insert throws, and SQLiteDatabase.insert returns -1 on failure; neither
        // passes rowId > 0, so null is returned.
        long rowId = 0;
        try
        {
            rowId = db.insert(sqlArguments.table, null, values);
        }
        catch (Exception e)
        {
            AspLog.e("BookProvider", "insert to db error.", e);
        }

        if (rowId > 0)
        {
            // For example, rowId 5 on the book_history uri gives that uri followed by /5.
            Uri result = ContentUris.withAppendedId(uri, rowId);
            getContext().getContentResolver().notifyChange(result, null);
            return result;
        }
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs)
    {
        int count = 0;
        SqlArguments sqlArguments = new SqlArguments(uri, selection, selectionArgs);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (db != null)
        {
            try
            {
                count = db.delete(sqlArguments.table, sqlArguments.where, sqlArguments.args);
            }
            catch (Exception e)
            {
                AspLog.e("BookProvider", "delete from db error.", e);
            }
            // Deletes that remove nothing, such as deleting a missing history record, send no
            // notification.
            if (count > 0)
            {
                getContext().getContentResolver().notifyChange(uri, null);
            }
        }
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
            String[] selectionArgs)
    {
        int count = 0;

        SqlArguments sqlArguments = new SqlArguments(uri, selection, selectionArgs);
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        if (db != null)
        {
            try
            {
                count = db.update(sqlArguments.table, values, sqlArguments.where, sqlArguments.args);
            }
            catch (Exception e)
            {
                AspLog.e("BookProvider", "update db error.", e);
            }
            // The same rule as delete: observers are told only when at least one row changed.
            if (count > 0)
            {
                getContext().getContentResolver().notifyChange(uri, null);
            }
        }
        return count;
    }
}
