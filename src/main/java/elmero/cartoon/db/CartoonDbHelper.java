/*
 * Creates and versions the SQLite file behind CartoonProvider. onCreate builds five tables, each
 * keyed by an autoincrement _id and using column names from CartoonField. onUpgrade drops all five
 * and rebuilds them, which discards stored rows. The name and version come from CartoonDbParams,
 * so raising DB_VERSION is what triggers that rebuild on existing installs, while a lower version
 * only logs.
 */
package elmero.cartoon.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import elmero.util.AspLog;

public class CartoonDbHelper extends SQLiteOpenHelper {
  
    private Context context;
  
    /**
     * Lazily created shared instance. The first caller's context is kept for the life of the
     * process and later contexts are ignored. CartoonProvider builds its own helper through the
     * public constructor, so two helpers can exist.
     */
    private static CartoonDbHelper instance = null;
    public static synchronized CartoonDbHelper getInstance(Context context) {
	if (instance == null) {
	    instance = new CartoonDbHelper(context);
	}
	return instance;
    }
  
    public CartoonDbHelper(Context context) {
	super(context, CartoonDbParams.DB_NAME, null, CartoonDbParams.DB_VERSION);
	// Kept only so that deleteDatabase can remove the file by name.
	this.context = context;
    }

    /**
     * IF NOT EXISTS on each statement lets onCreate run again after onUpgrade's drops, or against
     * a file that already has some tables, without failing. The local, favorite and recom flags
     * are INTEGER columns defaulting to 0.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
	//local cartoon 本地缓存
	db.execSQL("CREATE TABLE " + 
		" IF NOT EXISTS " +
		CartoonDbParams.TABLE_LOCALCARTOON + "(" +
	    "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
	    CartoonField.field_contentid + " TEXT," +//cid
	    CartoonField.field_contentname + " TEXT," +//cn
	    CartoonField.field_chapterid + " TEXT," +//章节id
	    CartoonField.field_chapter + " INTEGER DEFAULT 0," +//章节
	    CartoonField.field_pagenum + " INTEGER DEFAULT 0," +//当前最新的页数
	    CartoonField.field_type + " INTEGER DEFAULT 0," +//type
	    CartoonField.field_local+ " INTEGER DEFAULT 0," +//是否为本地缓存
	    CartoonField.field_favorite+ " INTEGER DEFAULT 0," +//是否为收藏
	    		CartoonField.field_recom+ " INTEGER DEFAULT 0," +//是否为推荐
	    CartoonField.field_updatetime+ " INTEGER DEFAULT 0," +	//更新时间
	    CartoonField.field_lastplaychapterid+ " TEXT" +//最后观看的章节
	    ");");
	
	// Bookmarks share the content, chapter and page columns of local_cartoon and add bookmarktime
	// in place of the flag columns.
	db.execSQL("CREATE TABLE " + 
		" IF NOT EXISTS " +
		CartoonDbParams.TABLE_CARTOON_BOOKMARK + "(" +
	    "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
	    CartoonField.field_contentid + " TEXT," +//cid
	    CartoonField.field_contentname + " TEXT," +//cn
	    CartoonField.field_chapterid + " TEXT," +//章节id
	    CartoonField.field_chapter + " INTEGER DEFAULT 0," +//章节
	    CartoonField.field_pagenum + " INTEGER DEFAULT 0," +//当前最新的页数
	    CartoonField.field_type + " INTEGER DEFAULT 0," +//type
	    CartoonField.field_bookmarktime+ " INTEGER DEFAULT 0" +//书签时间
	    ");");
	
	// Unlike the other tables, this one keys content by contentcode and declares chapter, pagenum
	// and type as TEXT. SQLite's text affinity then stores numbers written here as strings, even
	// where local_cartoon holds integers.
	db.execSQL("CREATE TABLE " + 
		" IF NOT EXISTS " +
		CartoonDbParams.TABLE_CARTOON_PLAYED + "(" +
	    		"_id INTEGER PRIMARY KEY AUTOINCREMENT," +
	    		CartoonField.field_contentcode + " TEXT," +//content id
	    		CartoonField.field_name + " TEXT," + //名称(内容名称/本地收藏记录名称)
	    		CartoonField.field_chapterid + " TEXT," +//章节id
	    		CartoonField.field_chapter + " TEXT," + //章节名称
	    		CartoonField.field_pagenum + " TEXT," + //pagenum
	    		CartoonField.field_type + " TEXT," +
	    		CartoonField.field_watched + " LONG DEFAULT 0," +
	    		CartoonField.field_total + " LONG DEFAULT 0," +
	    		CartoonField.field_playedtype + " INTEGER DEFAULT 0," +//播放记录类型
	    		CartoonField.field_localfile + " TEXT" +//本地收藏记录的文件路径
	    		");");
	// Maps a contentid to an icon url. Nothing makes contentid unique, so one content can have
	// several rows.
	db.execSQL("CREATE TABLE " + 
		" IF NOT EXISTS " +
		CartoonDbParams.TABLE_CARTOON_PIC + "(" +
	    "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
	    CartoonField.field_contentid + " TEXT," +//cid
	    CartoonField.field_iconurl + " TEXT" +//图片URL
	    ");" );
	
	//播放历史上报
	db.execSQL("CREATE TABLE " + 
		" IF NOT EXISTS " +
		CartoonDbParams.TABLE_CARTOON_HISTORY + "(" +
	    "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
	    CartoonField.field_userid + " TEXT DEFAULT anonymous," +//userid
	    CartoonField.field_lasttime + " LONG DEFAULT 0," +//最后播放时间
	    CartoonField.field_result + " INTEGER DEFAULT 0," +//上传状态result
	    CartoonField.field_contentid + " TEXT," +//contentid
	    CartoonField.field_chapterid + " TEXT," +//章节id
	    CartoonField.field_programid + " TEXT," +	//播放单元标识
	    CartoonField.field_name + " TEXT," + //播放单元名称
	    CartoonField.field_pos + " TEXT," +//数据的播放位置
	    CartoonField.field_total + " TEXT," +//相应总秒数
	    CartoonField.field_iconurl + " TEXT," +//该播放单元图标地址
	    CartoonField.field_chaptername + " TEXT" + //章节名称
	    ");" );
	
    }

    /**
     * Ignores both version numbers: any upgrade drops every table, losing local, bookmark, played,
     * picture and history rows, then rebuilds the current schema.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	
		db.execSQL("DROP TABLE IF EXISTS " + CartoonDbParams.TABLE_LOCALCARTOON);
		db.execSQL("DROP TABLE IF EXISTS " + CartoonDbParams.TABLE_CARTOON_BOOKMARK);
		db.execSQL("DROP TABLE IF EXISTS " + CartoonDbParams.TABLE_CARTOON_PLAYED);
		db.execSQL("DROP TABLE IF EXISTS " + CartoonDbParams.TABLE_CARTOON_PIC);
		db.execSQL("DROP TABLE IF EXISTS " + CartoonDbParams.TABLE_CARTOON_HISTORY);
		
		// Must come after the drops; with the tables still present, CREATE TABLE IF NOT EXISTS
		// would keep the old layouts.
		onCreate(db);
    }

	/**
	 * Overriding this replaces SQLiteOpenHelper's default, which throws on a downgrade. Here,
	 * opening a file with a higher version only logs and leaves the existing tables as they are.
	 */
	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion){
		AspLog.i("CartoonDbHelper", "onDowngrade downgrade from oldVersion=" + oldVersion + " to newVersion=" + newVersion);
	}

    /**
     * Returns Context.deleteDatabase's result, true when the file was removed.
     */
    public boolean deleteDatabase() {
		return context.deleteDatabase(CartoonDbParams.DB_NAME);
    }
    
}
