/*
 * Creates and versions the SQLite database behind the comic provider. It has four tables: local
 * comics, bookmarks, played items and per-user history. Column names come from the field
 * constants, and the table names and version come from the parameters class. Any upgrade drops all
 * four tables and rebuilds them empty, while a downgrade is only logged.
 */
package cn.zendarel.comic.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import elmero.util.AspLog;

public class ComicDbHelper extends SQLiteOpenHelper
{

	/**
	 * Built on first request; the context of that first caller is the one kept.
	 */
	private static ComicDbHelper instance = null;
	/**
	 * Used only to delete the database file by name.
	 */
	private Context	context;

	public ComicDbHelper(Context context)
	{
		super(context, ComicDbParams.DB_NAME, null, ComicDbParams.DB_VERSION);
		this.context = context;
	}

	/**
	 * Synchronized so two threads cannot each build a helper on first use; the contexts of later
	 * calls are ignored.
	 */
	public static synchronized ComicDbHelper getInstance(Context context)
	{
		if (instance == null)
		{
			instance = new ComicDbHelper(context);
		}
		return instance;
	}

	/**
	 * IF NOT EXISTS lets these same statements run again from onUpgrade after the drops.
	 */
	@Override
	public void onCreate(SQLiteDatabase db)
	{
		//---- 本地漫画列表
		db.execSQL("CREATE TABLE  IF NOT EXISTS " + ComicDbParams.TABLE_LOCALCOMIC 
				+ "(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ ComicField.field_contentid + " TEXT," 
				+ ComicField.field_contentname + " TEXT," 
				+ ComicField.field_chapterid + " TEXT," 
				+ ComicField.field_chapter + " INTEGER," 
				+ ComicField.field_pagenum + " INTEGER," 
				+ ComicField.field_type + " INTEGER," 
				+ ComicField.field_local + " TEXT," 
				+ ComicField.field_favorite + " INTEGER," 
				+ ComicField.field_lastplaychapterid + " TEXT,"
				+ ComicField.field_updatetime 	+ " INTEGER,"
				+ ComicField.field_recom + " INTEGER);");
		
		//---- 本地漫画书签
		db.execSQL("CREATE TABLE  IF NOT EXISTS " + ComicDbParams.TABLE_COMIC_BOOKMARK 
				+ "(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ ComicField.field_contentid + " TEXT,"
				+ ComicField.field_contentname + " TEXT," 
				+ ComicField.field_chapterid + " TEXT," 
				+ ComicField.field_chapter + " TEXT,"
				+ ComicField.field_pagenum + " TEXT," 
				+ ComicField.field_type + " TEXT,"
				+ ComicField.field_bookmarktime + " INTEGER);");
		
		//---- 本地漫画播放
		db.execSQL("CREATE TABLE  IF NOT EXISTS " + ComicDbParams.TABLE_COMIC_PLAYED 
				+ "(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ ComicField.field_contentcode + " TEXT," 
				+ ComicField.field_name + " TEXT," 
				+ ComicField.field_chapterid + " TEXT," 
				+ ComicField.field_chapter + " TEXT," 
				+ ComicField.field_pagenum + " TEXT,"
				+ ComicField.field_type + " TEXT," 
				+ ComicField.field_watched + " INTEGER DEFAULT 0," 
				+ ComicField.field_total + " INTEGER DEFAULT 0," 
				+ ComicField.field_playedtype + " INTEGER DEFAULT 0," 
				+ ComicField.field_localfile + " TEXT);");
		
		//---- 本地漫画播放记录
		db.execSQL("CREATE TABLE  IF NOT EXISTS " + ComicDbParams.TABLE_COMIC_HISTORY
				+ "(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ ComicField.field_userid + " TEXT DEFAULT anonymous,"
				+ ComicField.field_lasttime + " LONG DEFAULT 0,"
				+ ComicField.field_result + " INTEGER DEFAULT 0,"
				+ ComicField.field_contentid + " TEXT,"
				+ ComicField.field_chapterid + " TEXT,"
				+ ComicField.field_programid + " TEXT,"
				+ ComicField.field_name + " TEXT,"
				+ ComicField.field_pos + " TEXT,"
				+ ComicField.field_total + " TEXT,"
				+ ComicField.field_iconurl + " TEXT,"
				+ ComicField.field_chaptername + " TEXT);");

	}

	/**
	 * Runs when the stored version is below the one given to the constructor; for example, a file
	 * at version 99 opened with version 100 loses all its local comics, bookmarks and history.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db , int oldVersion , int newVersion)
	{
		db.execSQL("DROP TABLE IF EXISTS " + ComicDbParams.TABLE_LOCALCOMIC);
		db.execSQL("DROP TABLE IF EXISTS " + ComicDbParams.TABLE_COMIC_BOOKMARK);
		db.execSQL("DROP TABLE IF EXISTS " + ComicDbParams.TABLE_COMIC_PLAYED);
		db.execSQL("DROP TABLE IF EXISTS " + ComicDbParams.TABLE_COMIC_HISTORY);
		
		// Must come after the drops, or the provider would find no tables.
		this.onCreate(db);
	}
	/*
	 * 降级操作
	 */
	@Override
	public void onDowngrade(SQLiteDatabase db , int oldVersion , int newVersion)
	{
		// This override replaces SQLiteOpenHelper's default, which throws on a downgrade; here the
		// tables are left as they are.
		AspLog.i("ComicDbHelper" , "onDowngrade downgrade from oldVersion=" + oldVersion + " to newVersion=" + newVersion);
	}

	
	/**
	 * Deletes the whole database file through the stored context and returns whether it was
	 * removed.
	 */
	public boolean deleteDatabase()
	{
		return context.deleteDatabase(ComicDbParams.DB_NAME);
	}

}
