/*
 * Opens the SQLite file named BookDbParams.DB_NAME at BookDbParams.DB_VERSION and defines the
 * schema for the local_book, bookmark, userlabel and book_history tables. onCreate builds all four
 * tables with IF NOT EXISTS. onUpgrade drops all four and calls onCreate again, so any version
 * increase discards stored rows. onDowngrade only logs. getInstance caches one helper per process,
 * but the constructor is public and BookProvider builds its own instance.
 */
package cn.zendarel.reader.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

import elmero.util.AspLog;

public class BookDbHelper extends SQLiteOpenHelper {
    /**
     * Created lazily by getInstance and kept for the life of the process, together with the
     * context it was given.
     */
    private static BookDbHelper instance = null;
    private Context context = null;

    public BookDbHelper(Context context) {
        super(context, BookDbParams.DB_NAME, null, BookDbParams.DB_VERSION);
        this.context = context;
    }

    /**
     * Static synchronized, so concurrent first calls create one instance. Only the first caller's
     * context is kept and later contexts are ignored.
     */
    public synchronized static BookDbHelper getInstance(Context context) {
        if (instance == null) {
            instance = new BookDbHelper(context);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        // Columns are named by BookField constants. pageorder defaults to -100. In SQLite the
        // declared type LONG gives NUMERIC affinity, not INTEGER, because it contains none of INT,
        // CHAR, TEXT, BLOB or REAL.
        db.execSQL("CREATE TABLE  IF NOT EXISTS " + BookDbParams.TABLE_LOCALBOOK + "(" +
        ""+BaseColumns._ID+" INTEGER PRIMARY KEY AUTOINCREMENT," +
        ""+BookField.field_contentid+" TEXT," +
        ""+BookField.field_contentname+" TEXT," +
        ""+BookField.field_logo+" TEXT," +
        ""+BookField.field_chapterid+" TEXT," +
        ""+BookField.field_position+" INTEGER DEFAULT 0," +
        ""+BookField.field_bookpath+" TEXT," +
        ""+BookField.field_booksize+" INTEGER DEFAULT 0," +
        ""+BookField.field_read+" INTEGER DEFAULT 0,"+
        ""+BookField.field_order+" INTEGER DEFAULT 0," +
        ""+BookField.field_collect+" INTEGER DEFAULT 0," +
        ""+BookField.field_download+" INTEGER DEFAULT 0," +
        ""+BookField.field_local+" INTEGER DEFAULT 0,"
        + BookField.field_time+" LONG," +
        BookField.field_pageorder + " INTEGER DEFAULT -100," +
        BookField.field_chapterorder + " INTEGER DEFAULT 0," +
        BookField.field_offset + " INTEGER DEFAULT 0," +
        BookField.field_new + " INTEGER DEFAULT 0," +
        BookField.field_recom + " INTEGER DEFAULT 0," +
        BookField.field_free + " INTEGER DEFAULT 0," +//是否免费
        BookField.field_knowfree + " INTEGER DEFAULT 0," +//是否知道免费
        BookField.field_updatestatus + " INTEGER DEFAULT 0" +
        ");");
       
        // Bookmark rows repeat the book columns with a chapter name and text. Here time is
        // declared INTEGER rather than LONG.
        db.execSQL("CREATE TABLE  IF NOT EXISTS " + BookDbParams.TABLE_BOOKMARK + "(" +
        		""+BaseColumns._ID+" INTEGER PRIMARY KEY AUTOINCREMENT," +
                ""+BookField.field_contentid+" TEXT," +
                ""+BookField.field_contentname+" TEXT," +
                ""+BookField.field_chapterid+" TEXT," +
                ""+BookField.field_chaptername+" TEXT," +
                ""+BookField.field_logo +" TEXT," +
                ""+BookField.field_bookpath+" TEXT," +
                ""+BookField.field_text +" TEXT," +
                ""+BookField.field_position+" INTEGER DEFAULT 0," +
                ""+BookField.field_pageorder +" INTEGER DEFAULT -100," +
                ""+BookField.field_chapterorder +" INTEGER DEFAULT 0," +
                ""+BookField.field_offset +" INTEGER DEFAULT 0," +
                ""+BookField.field_time +" INTEGER DEFAULT 0," +
                ""+BookField.field_free +" INTEGER DEFAULT 0" +
        		");");
        
        // pageorder, startindex and endindex are TEXT here, so comparing or sorting them is
        // textual: "10" sorts before "9".
        db.execSQL("CREATE TABLE  IF NOT EXISTS " + BookDbParams.TABLE_USERLABEL + "(" +
        ""+BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
        ""+BookField.field_contentid + " TEXT," +
        ""+BookField.field_chapterid + " TEXT," +
        ""+BookField.field_label + " TEXT," +
        ""+BookField.field_pageorder + " TEXT," +
        ""+BookField.field_startindex + " TEXT," +
        ""+BookField.field_endindex + " TEXT" +
        ");");
        
        // A row inserted without a userid takes the declared default. pos and total are stored as
        // TEXT.
        db.execSQL("CREATE TABLE  IF NOT EXISTS " + BookDbParams.TABLE_BOOK_HISTORY + "(" +
                BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                BookField.field_userid + " TEXT DEFAULT anonymous," +
                BookField.field_lasttime + " LONG DEFAULT 0," +
                BookField.field_result + " INTEGER DEFAULT 0," +
                BookField.field_contentid + " TEXT," +
                BookField.field_chapterid + " TEXT," +
                BookField.field_programid + " TEXT," +
                BookField.field_name + " TEXT," +
                BookField.field_pos + " TEXT," +
                BookField.field_total + " TEXT," +
                BookField.field_iconurl + " TEXT," +
                BookField.field_chaptername + " TEXT" +
                ");");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Runs for every version increase regardless of oldVersion, and every row in all four
        // tables is lost.
        db.execSQL("DROP TABLE IF EXISTS " + BookDbParams.TABLE_LOCALBOOK);
        db.execSQL("DROP TABLE IF EXISTS " + BookDbParams.TABLE_BOOKMARK);
        db.execSQL("DROP TABLE IF EXISTS " + BookDbParams.TABLE_USERLABEL);
        db.execSQL("DROP TABLE IF EXISTS " + BookDbParams.TABLE_BOOK_HISTORY);

        // Recreates the empty tables with the current schema.
        onCreate(db);
    }

    /**
     * overwrite to support down grade of the database
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Does not call super, whose default throws SQLiteException on a downgrade. The open
        // therefore goes ahead with the existing schema and data untouched.
        AspLog.i("BookDbHelper", "onDowngrade downgrade from oldVersion=" + oldVersion + " to newVersion=" + newVersion);
    }

    public boolean deleteDatabase() {
        // Context.deleteDatabase returns true only if the file was deleted.
        return context.deleteDatabase(BookDbParams.DB_NAME);
    }
}
