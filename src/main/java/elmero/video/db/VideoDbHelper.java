/*
 * Creates and upgrades the SQLite database named in VideoDbParams, which holds a watched_video
 * table and a video_history table with column names from VideoField. getInstance hands out one
 * shared helper, while the public constructor lets VideoProvider build its own. The framework
 * calls onCreate on first open and onUpgrade when DB_VERSION rises. An upgrade drops both tables
 * and recreates them, so every stored row is lost.
 */
package elmero.video.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import elmero.util.AspLog;

public class VideoDbHelper extends SQLiteOpenHelper {
    /**
     * Kept for deleteDatabase, which needs a Context to remove the file.
     */
    private Context context;
	
	private static VideoDbHelper instance=null;

	public VideoDbHelper(Context context){
		super(context,VideoDbParams.DB_NAME,null, VideoDbParams.DB_VERSION);
		this.context = context;
	}
	
	/**
	 * Lazily builds the shared helper on the first call; synchronized so two threads cannot each
	 * build one. Later calls ignore their context argument.
	 */
	public static synchronized VideoDbHelper getInstance(Context context){
		if(instance==null){
			instance = new VideoDbHelper(context);
		}

		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Each column is named from VideoField and given a SQLite type. Columns with DEFAULT take
		// that value when an insert omits them, and _id autoincrements as the row key.
		String sql = "CREATE TABLE  IF NOT EXISTS "+VideoDbParams.TABLE_WATCHED_VIDEO+"("
		+"_id"+" INTEGER PRIMARY KEY AUTOINCREMENT,"
		+VideoField.field_contentid +      " TEXT,"
		+VideoField.field_contentname +    " TEXT,"
		+VideoField.field_type+ " INTEGER DEFAULT 0,"
		+VideoField.field_programid +      " TEXT,"
		+VideoField.field_nodeid +      " TEXT,"
		+VideoField.field_logourl +      " TEXT,"
		+VideoField.field_cornerflag + " INTEGER DEFAULT 0,"
		+VideoField.field_url +      " TEXT,"
		+VideoField.field_slogan + " TEXT,"
		+VideoField.field_playcount +      " LONG DEFAULT 0,"
	    +VideoField.field_popular +      " TEXT,"
		+VideoField.field_favorite +  " BOOLEAN DEFAULT FALSE,"
		+VideoField.field_favorurl + " TEXT,"
		+VideoField.field_categoryid + " INTEGER DEFAULT 0,"
		+VideoField.field_categoryname + " TEXT,"
		+VideoField.field_totaltime + " LONG DEFAULT 0,"
		+VideoField.field_size + " LONG DEFAULT 0,"
		+VideoField.field_year + " INTEGER DEFAULT 0,"
		+VideoField.field_grade + " INTEGER DEFAULT 0,"
		+VideoField.field_actor + " TEXT,"
		+VideoField.field_attrs + " TEXT,"
		+VideoField.field_program + " TEXT,"
		+VideoField.field_playbegintime + " LONG DEFAULT 0,"
		+VideoField.field_playendtime + " LONG DEFAULT 0,"
		+VideoField.field_subscribed + " BOOLEAN DEFAULT FALSE,"
		+VideoField.field_suburl + " TEXT,"
		+VideoField.field_episodecount + " INTEGER DEFAULT 0,"
		+VideoField.field_description + " TEXT,"
		+VideoField.field_shareinfo + " TEXT,"
		+VideoField.field_xmldata + " TEXT,"
		+VideoField.field_downloadorderurl + " TEXT,"
		+VideoField.field_pluginname + " TEXT,"
		+VideoField.field_feetype + " INTEGER DEFAULT 0,"
		+VideoField.field_watchedtime + " LONG DEFAULT 0,"
		+VideoField.field_savepath + " TEXT,"
		+VideoField.field_chapterid + " TEXT,"
		+VideoField.field_chapter + " TEXT,"
		+VideoField.field_lastplaychapterid + " TEXT,"
		+VideoField.field_updatetime + " LONG DEFAULT 0,"
		+VideoField.field_video_type + " INTEGER DEFAULT 0"
		+");";   
		db.execSQL(sql);
		
		// History rows hold user, content, chapter and program ids plus pos and total as TEXT;
		// VideoDBTool queries this table by userid, contentid and programid.
		String sql2 = "CREATE TABLE  IF NOT EXISTS "+VideoDbParams.TABLE_VIDEO_HISTORY+"("
		+"_id"+" INTEGER PRIMARY KEY AUTOINCREMENT,"
		+VideoField.field_userid +      " TEXT DEFAULT anonymous,"
		+VideoField.field_lasttime +      " LONG DEFAULT 0,"
		+VideoField.field_result +      " INTEGER DEFAULT 0,"
		+VideoField.field_contentid + " TEXT,"
        +VideoField.field_chapterid + " TEXT,"
        +VideoField.field_programid +      " TEXT,"
		+VideoField.field_name +      " TEXT,"
		+VideoField.field_pos + " TEXT,"
		+VideoField.field_total +      " TEXT,"
	    +VideoField.field_iconurl +      " TEXT,"
	    +VideoField.field_chaptername + " TEXT"
		+");";
		db.execSQL(sql2);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS "+VideoDbParams.TABLE_WATCHED_VIDEO);
		db.execSQL("DROP TABLE IF EXISTS "+VideoDbParams.TABLE_VIDEO_HISTORY);
		onCreate(db);
	}
	
    /**
     * Overridden so that opening with a lower version only logs and leaves the schema as it is;
     * the base implementation throws, which would make the open fail.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    	AspLog.i("VideoDbHelper", "onDowngrade downgrade from oldVersion="+oldVersion+" to newVersion="+newVersion);
    }
    
    public boolean deleteDatabase() {
        return context.deleteDatabase(VideoDbParams.DB_NAME);
    }
}
