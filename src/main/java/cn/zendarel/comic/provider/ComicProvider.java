/*
 * Serves the comic database to the content resolver. Each call passes its URI, selection and
 * arguments to SqlArguments to get a table, a where clause and an argument list, then runs the
 * matching SQLite query, insert, update or delete. Writes that change rows notify observers, and
 * query cursors are registered on their URI so they learn of those changes. Insert, update and
 * delete log database errors and report null or zero.
 */
package cn.zendarel.comic.provider;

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
 * 漫画内容提供器。
 */
public class ComicProvider extends ContentProvider
{
	/** 数据库助手 */
	private SQLiteOpenHelper dbHelper;

	/**
	 * 创建数据库助手。
	 */
	@Override
	public boolean onCreate()
	{
		// A new helper for each provider instead of the shared instance; the database file itself
		// is opened by the first read or write.
		dbHelper = new ComicDbHelper(getContext());
		return true;
	}

	@Override
	public Cursor query(Uri uri , String[] projection , String selection , String[] selectionArgs , String sortOrder)
	{
		SqlArguments args = new SqlArguments(uri , selection , selectionArgs);
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables(args.table);

		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor c = null;
		if (db != null)
		{
			c = qb.query(db , projection , args.where , args.args , null , null , sortOrder);
			// Registering the URI lets notifyChange from the write methods reach this cursor.
			if (c != null)
				c.setNotificationUri(getContext().getContentResolver() , uri);
		}
		return c;
	}

	@Override
	public String getType(Uri uri)
	{
		SqlArguments args = new SqlArguments(uri , null , null);

		// An empty where means the whole table and gives the dir type; for example, a table
		// comic_history would give vnd.android.cursor.dir/comic_history, otherwise the item type.
		return TextUtils.isEmpty(args.where) ? "vnd.android.cursor.dir/" + args.table : "vnd.android.cursor.item/" + args.table;
	}

	@Override
	public Uri insert(Uri uri , ContentValues initialValues)
	{
		SqlArguments args = new SqlArguments(uri);
		Uri result = null;

		SQLiteDatabase db = dbHelper.getWritableDatabase();

		// Stays 0 if insert throws; SQLiteDatabase.insert returns -1 on failure; both fail the
		// test below and give a null result.
		long rowID = 0L;
		try
		{
			rowID = db.insert(args.table , null , initialValues);
		} catch (Exception e)
		{
			AspLog.e("ComicProvider" , "insert to db error." , e);
		}
		if (rowID > 0L)
		{
			// For example, row 7 gives the caller's URI with /7 appended, and observers of that
			// URI are notified.
			result = ContentUris.withAppendedId(uri , rowID);
			getContext().getContentResolver().notifyChange(result , null);
		}

		return result;
	}

	@Override
	public int delete(Uri uri , String selection , String[] selectionArgs)
	{
		SqlArguments args = new SqlArguments(uri , selection , selectionArgs);

		SQLiteDatabase db = dbHelper.getWritableDatabase();
		int count = 0;
		if (db != null)
		{
			try
			{
				count = db.delete(args.table , args.where , args.args);
			} catch (Exception e)
			{
				AspLog.e("ComicProvider" , "delete from db error." , e);
			}
			// Notifies only when rows were removed, so a delete that matches nothing wakes no
			// observers.
			if (count > 0)
			{
				getContext().getContentResolver().notifyChange(uri , null);
			}
		}

		return count;
	}

	/**
	 * 更新指定的数据。
	 * @param uri 更新数据（对应数据库表）的Uri值。
	 * @param selection 指定更新的数据行的SQL where语句部分。
	 * @param selectionArgs 指定更新的数据行的SQL where语句参数列表，实参将会替换selection中的形参问号。
	 * @return 更新的行数。
	 */
	@Override
	public int update(Uri uri , ContentValues contentValues , String selection , String[] selectionArgs)
	{
		SqlArguments args = new SqlArguments(uri , selection , selectionArgs);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		int count = 0;
		if (db != null)
		{
			try
			{
				count = db.update(args.table , contentValues , args.where , args.args);
			} catch (Exception e)
			{
				AspLog.e("ComicProvider" , "update db error." , e);
			}
			// As in delete, when no row changed, no notification is sent.
			if (count > 0)
			{
				getContext().getContentResolver().notifyChange(uri , null);
			}
		}
		return count;
	}
}
