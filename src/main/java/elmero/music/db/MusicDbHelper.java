/*
 * Owns the SQLite database behind the music tables. A single shared helper creates the local music
 * and play history tables, drops and rebuilds both whenever the schema version rises, and leaves
 * them alone on a downgrade. Column names come from MusicField; the table names, file name and
 * version come from MusicDbParams.
 */
package elmero.music.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

import elmero.util.AspLog;

/**
 * 数据库
 */
public class MusicDbHelper extends SQLiteOpenHelper {

	private Context context;

	public MusicDbHelper(Context context) {
		super(context, MusicDbParams.DB_NAME, null, MusicDbParams.DB_VERSION);
		// The context is kept only for deleteDatabase.
		this.context = context;
	}

	/**
	 * Created once on first use; the context from the first getInstance call is kept, and later
	 * contexts are ignored.
	 */
	private static MusicDbHelper instance;

	public static synchronized MusicDbHelper getInstance(Context context) {
		if (instance == null) {
			instance = new MusicDbHelper(context);
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// IF NOT EXISTS lets this run again safely after onUpgrade's drops. MusicDBTool looks
		// columns up by name, so their order here doesn't matter to it.
		String table = "CREATE TABLE " + " " + "IF NOT EXISTS " + MusicDbParams.TABLE_LOCAL_MUSIC + "("
				+ BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ MusicField.ID + " TEXT,"// ID
				+ MusicField.CONTENT_ID + " TEXT," // CONTENT
				+ MusicField.SINGER + " TEXT,"// 歌手
				+ MusicField.NAME + " TEXT,"// 名字
				+ MusicField.PIC + " TEXT," // 图标
				+ MusicField.URL + " TEXT," // URL
				+ MusicField.URL_2 + " TEXT,"
				+ MusicField.URL_3 + " TEXT,"
				+ MusicField.SIZE + " TEXT," // 歌的大小
				+ MusicField.DURATION + " INTEGER," // 持续的时间
				+ MusicField.LRC + " TEXT," // 歌词
				+ MusicField.PLAY_MODEL + " TEXT,"
				+ MusicField.UPDATE_TIME + " LONG," // UpdateTime
				+ MusicField.BAKCUP_1 + " TEXT,"
				+ MusicField.BAKCUP_2 + " TEXT,"
				+ MusicField.BAKCUP_3 + " TEXT,"
				+ MusicField.DMUSICURL + " TEXT,"
				+ MusicField.DRINGTONEURL + " TEXT,"
				+ MusicField.SRINGURL + " TEXT,"
				+ MusicField.SHARETEXT + " TEXT,"
				+ MusicField.ORDERURL + " TEXT,"
				+ MusicField.SUPPORTTYPE + " INTEGER,"
				+ MusicField.FAVORT + " TEXT,"
				+ MusicField.PLAYLISTID + " TEXT,"
				+ MusicField.ISCANPLAY + " INTEGER,"
				+ MusicField.TYPE + " INTEGER DEFAULT 0," // 类型
				+ MusicField.CHAPTERNAME + " TEXT,"
				+ MusicField.field_chapterid + " TEXT,"
				+ MusicField.CURDURATION + " INTEGER DEFAULT 0," // 当前时间
				+ MusicField.DETAULURL + " TEXT," // 详细页url
				+ MusicField.FREETYPE + " INTEGER" // 是否收费
				+ ");";
		db.execSQL(table);

		// History rows get lasttime 0 and result 0 when an insert leaves them out.
		String history_table = "CREATE TABLE " + " " + "IF NOT EXISTS " + MusicDbParams.TABLE_MUSIC_HISTORY + "("
				+ BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ MusicField.field_userid + " TEXT DEFAULT " + "anonymous" + ","// ID
				+ MusicField.field_lasttime + " LONG DEFAULT 0" // 最近一次播放时间
				+ "," + MusicField.field_result + " INTEGER DEFAULT 0"
				+ "," + MusicField.field_contentid + " TEXT" // contentid
				+ "," + MusicField.field_chapterid + " TEXT"
				+ "," + MusicField.field_programid + " TEXT"
				+ "," + MusicField.field_name + " TEXT"
				+ "," + MusicField.field_pos + " TEXT"
				+ "," + MusicField.field_total + " TEXT"
				+ "," + MusicField.field_iconurl + " TEXT"
				+ "," + MusicField.field_singer + " TEXT"
				+ "," + MusicField.field_type + " TEXT"
				+ "," + MusicField.field_chaptername + " TEXT"
				+ ");";
		db.execSQL(history_table);

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any version increase drops both tables, so every stored song and history row is lost
		// before onCreate rebuilds them empty.
		db.execSQL("DROP TABLE IF EXISTS " + MusicDbParams.TABLE_LOCAL_MUSIC);
		db.execSQL("DROP TABLE IF EXISTS " + MusicDbParams.TABLE_MUSIC_HISTORY);
		onCreate(db);
	}

	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Overriding this stops SQLiteOpenHelper's default, which throws on a lower version; the
		// existing schema and data are kept as they are.
		AspLog.i("MusicDbHelper", "onDowngrade downgrade from oldVersion=" + oldVersion + " to newVersion=" + newVersion);
	}

	/***
	 * 删除数据库
	 */
	public boolean deleteDatabase() {
		// Deletes the whole database file by name through the stored context and returns whether
		// it was removed.
		return context.deleteDatabase(MusicDbParams.DB_NAME);
	}

}
