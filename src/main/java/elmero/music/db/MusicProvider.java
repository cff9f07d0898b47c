/*
 * Exposes the music SQLite database through Android's ContentProvider interface, so callers work
 * with content URIs instead of opening the database themselves. Each operation turns the URI and
 * selection into a table name, where clause and arguments through SqlArguments. It then runs the
 * matching SQLiteDatabase call and, on success, notifies the content resolver. query registers the
 * returned cursor for those notifications, so open lists can reload. The helper created in
 * onCreate is shared by all operations.
 */
package elmero.music.db;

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

public class MusicProvider extends ContentProvider
{

    private SQLiteOpenHelper dbHelper;
    
    @Override
    public boolean onCreate()
    {
        dbHelper = new MusicDbHelper(getContext());
        // Returning true reports the provider as loaded whatever state the database is in; the
        // database is only reached later through the helper.
        return true;
    }
    
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
    {
        Cursor retval = null;
        
        SqlArguments args = new SqlArguments(uri, selection, selectionArgs);
        
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables(args.table);

        SQLiteDatabase db = dbHelper.getReadableDatabase();
        if (db != null)
        {
            retval = qb.query(db, projection, args.where, args.args, null/* groupBy */, null/* having */, sortOrder);
            if (retval != null)
            {
                // Registering the request URI means a later notifyChange from insert, update or
                // delete on this URI reaches observers of this cursor, such as a list reloading
                // its rows.
                retval.setNotificationUri(getContext().getContentResolver(), uri);
            }
        }
        
        return retval;
    }

    @Override
    public String getType(Uri uri)
    {
        SqlArguments args = new SqlArguments(uri,null,null);
        // When the URI alone yields no where clause, it is a whole-table request and gets a
        // directory MIME type; otherwise it names a single row and gets an item type. Both types
        // end with the table name.
        if (TextUtils.isEmpty(args.where)) 
        {
            return "vnd.android.cursor.dir/" + args.table;
        } 
        else 
        {
            return "vnd.android.cursor.item/" + args.table;
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values)
    {
        Uri result = null;
        
        SqlArguments args = new SqlArguments(uri);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        
        long rowId = 0;
        try
        {
            // SQLiteDatabase.insert returns -1 when the row cannot be added, and rowId stays 0 if
            // it throws, so the check below treats both as failure and the method returns null.
            rowId = db.insert(args.table, null, values);
        }
        catch (Exception e)
        {
            AspLog.e("MusicProvider", "insert to db error.", e);
        }
        
        if (rowId > 0)
        {
            // The new row's URI is the request URI with the row id appended, e.g. id 42 gives
            // .../42, and that item URI is the one observers are told changed.
            result = ContentUris.withAppendedId(uri, rowId);
            getContext().getContentResolver().notifyChange(result, null);
        }
        
        return result;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs)
    {
        int affectedRows = 0;
        
        SqlArguments args = new SqlArguments(uri, selection, selectionArgs);

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        
        if (db != null)
        {
            try
            {
                // Exceptions are logged and leave affectedRows at 0, so a failed delete returns 0
                // and sends no change notification.
                affectedRows = db.delete(args.table, args.where, args.args); 
            }
            catch (Exception e)
            {
                AspLog.e("MusicProvider", "delete from db error.", e);
            }

            if (affectedRows > 0)
            {
                // Notification goes out only when rows actually changed, so cursors are not
                // reloaded for a no-op delete.
                getContext().getContentResolver().notifyChange(uri, null);
            }
        }
        
        return affectedRows;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
    {
        int affectedRows = 0;
        
        SqlArguments args = new SqlArguments(uri, selection, selectionArgs);

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        
        if (db != null)
        {
            try
            {
                // A thrown update is logged and counts as zero rows, so callers see 0 and no
                // notification is sent.
                affectedRows = db.update(args.table, values, args.where, args.args);
            }
            catch (Exception e)
            {
                AspLog.e("MusicProvider", "update db error.", e);
            }

            if (affectedRows > 0)
            {
                getContext().getContentResolver().notifyChange(uri, null);
            }
        }
        
        return affectedRows;
    }

   
}
